package br.com.mibevel

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import br.com.mibevel.backend.BackendServer
import br.com.mibevel.base.HomeActivity
import br.com.mibevel.base.InitializedScreen
import br.com.mibevel.service.MibevelApplication
import br.com.mibevel.service.singleton.MibevelServiceConfig
import br.com.mibevel.splash.terms.manager.AccessTermsManager
import com.bumptech.glide.Glide
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * What every area's tests share: the backend stand-in for one test, waiting on the main looper,
 * following the screens the app starts and reading what they show.
 */
object Backend {

    /**
     * A backend with the data files' state, and an app that starts afresh: the splash keeps in a
     * static that it has started once (and the session key), and the test sandbox outlives a test. A
     * device always has an ANDROID_ID (sent in every request's headers); Robolectric's host leaves it
     * unset.
     */
    fun start(): BackendServer {
        Settings.Secure.putString(MibevelApplication.getInstance().contentResolver, Settings.Secure.ANDROID_ID, "device-1")
        InitializedScreen::class.java.getDeclaredField("appOpen").apply { isAccessible = true }.setBoolean(null, false)
        MibevelServiceConfig.sessionKey = ""
        return BackendServer().start().also { server = it }
    }

    fun stop() {
        server?.stop()
        server = null
        MibevelApplication.getInstance().requestQueue.stop()
        Glide.tearDown()
    }

    /** The running backend, whose lock each of its answers holds while it changes the state. */
    var server: BackendServer? = null
        private set
}

/**
 * Idles the main looper (where Volley and Glide deliver) until value gives non-null. value runs under
 * the backend's lock, so what it reads of the backend's state is never an answer half made.
 */
fun <T : Any> awaitMain(timeoutMillis: Long = 30_000, value: () -> T?): T {
    val end = System.currentTimeMillis() + timeoutMillis
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        synchronized(Backend.server ?: Backend) { value() }?.let { return it }
        if (System.currentTimeMillis() > end) throw AssertionError("Nothing came within $timeoutMillis ms")
        Thread.sleep(10)
    }
}

/** Waits for the next Activity this one starts. */
fun Activity.awaitStarted(): Intent = awaitMain { shadowOf(this).nextStartedActivity }

/** Creates, starts and shows the Activity an intent names. */
@Suppress("UNCHECKED_CAST")
fun <T : Activity> launch(intent: Intent): T =
    Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent).setup().get()

/** The texts a view shows, in order; a list gives every row of its adapter, shown or not. */
fun texts(view: View): List<String> = when {
    view.visibility != View.VISIBLE -> emptyList()
    view is RecyclerView -> rows(view).flatMap { texts(it) }
    view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
    view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}

/** Every row of a list, each bound to its own new view holder. */
fun rows(list: RecyclerView): List<View> {
    @Suppress("UNCHECKED_CAST")
    val adapter = list.adapter as? RecyclerView.Adapter<RecyclerView.ViewHolder> ?: return emptyList()
    return (0 until adapter.itemCount).map { position ->
        adapter.createViewHolder(list, adapter.getItemViewType(position)).also { adapter.bindViewHolder(it, position) }.itemView
    }
}

/** The home as a returning user reaches it: the splash with the access terms already accepted. */
fun openHome(): HomeActivity {
    AccessTermsManager.saveAccessTermsSavedVersion("1.0.0")
    return launch(Robolectric.buildActivity(InitializedScreen::class.java).setup().get().awaitStarted())
}
