package br.com.mibevel.store

import android.net.Uri
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import br.com.mibevel.Backend
import br.com.mibevel.awaitMain
import br.com.mibevel.awaitStarted
import br.com.mibevel.backend.BackendServer
import br.com.mibevel.openHome
import br.com.mibevel.rows
import br.com.mibevel.store.lojaspompeia.blog.presentation.bloglist.BlogListActivity
import br.com.mibevel.texts
import br.com.mibevel.utils.ui.widget.MibevelPlaceHolder
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowIntegrationUrl::class])
class BlogTest {

    private lateinit var backend: BackendServer

    @Before
    fun startBackend() {
        backend = Backend.start()
    }

    @After
    fun stopBackend() = Backend.stop()

    private fun BlogListActivity.list(): RecyclerView = findViewById(R.id.activity_blog_recycler_view)

    private fun BlogListActivity.titles(): List<String> = rows(list()).map { texts(it).first() }

    /** Scrolls the list to its end, then waits for the page it asks for (asked a second later). */
    private fun BlogListActivity.scrollToEnd() {
        // Robolectric performs no layout on its own, so the list is measured and laid out at a
        // fixed size; without this, scrollBy would not reach the last row and no next page would
        // be asked for.
        list().measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY))
        list().layout(0, 0, 720, 1280)
        list().scrollBy(0, 100_000)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    private fun BlogListActivity.loading() = findViewById<View>(R.id.activity_blog_loading).visibility == View.VISIBLE

    @Test
    fun theBlogMenuShowsTheNewsWhereOneOpensTheInAppBrowser() {
        val blog = openHome().open<BlogListActivity>("Blog")
        // The first page holds exactly ten posts.
        assertEquals(10, awaitMain { blog.titles().takeIf { it.isNotEmpty() } }.size)
        assertEquals(listOf("Cafés especiais chegaram à loja", "Equipe da loja"), texts(rows(blog.list())[0]).take(2))

        rows(blog.list())[0].performClick()
        assertEquals(Uri.parse("https://blog.mibevel.example/cafes-especiais"), blog.awaitStarted().getParcelableExtra<Uri>("ExtraUrl"))
    }

    @Test
    fun aFailedPageIsRetriedOnceAndAnEmptyPageEndsThePaging() {
        val blog = openHome().open<BlogListActivity>("Blog")
        val first = awaitMain { blog.titles().takeIf { it.isNotEmpty() } }

        // Stopping the backend makes the request for the second page fail, which brings up the
        // placeholder.
        backend.stop()
        blog.scrollToEnd()
        val placeHolder = awaitMain { blog.findViewById<MibevelPlaceHolder>(R.id.pompeia_blog_place_holder).takeIf { it.visibility == View.VISIBLE } }
        backend.start()
        placeHolder.button.performClick()
        val all = first + listOf("Lanches saudáveis para a escola", "Como guardar legumes por mais tempo")
        // The retry adds the two posts of the second page after the first ten.
        assertEquals(all, awaitMain { blog.titles().takeIf { it.size > 10 } })
        assertEquals(View.VISIBLE, blog.list().visibility)

        blog.scrollToEnd()
        // The third page comes back empty; once its loading ends, a further scroll must neither
        // show loading again nor change the titles.
        awaitMain { blog.takeUnless { it.loading() } }
        blog.scrollToEnd()
        assertEquals(false, blog.loading())
        assertEquals(all, blog.titles())
    }
}
