package br.com.mibevel.start

import android.app.Activity
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import br.com.mibevel.Backend
import br.com.mibevel.R
import br.com.mibevel.Screens
import br.com.mibevel.album.albumTour
import br.com.mibevel.account.AccountTour
import br.com.mibevel.awaitMain
import br.com.mibevel.awaitStarted
import br.com.mibevel.backend.BackendServer
import br.com.mibevel.base.CartActivity
import br.com.mibevel.base.HomeActivity
import br.com.mibevel.base.InitializedScreen
import br.com.mibevel.favorite.favoriteTour
import br.com.mibevel.launch
import br.com.mibevel.payment.paymentTour
import br.com.mibevel.pdfview.ShadowPdfRenderer
import br.com.mibevel.product.productTour
import br.com.mibevel.service.singleton.MibevelServiceConfig
import br.com.mibevel.splash.permission.presentation.PermissionActivity
import br.com.mibevel.store.ShadowIntegrationUrl
import br.com.mibevel.store.storeTour
import br.com.mibevel.subscription.subscriptionCreateTour
import br.com.mibevel.subscription.subscriptionTour
import br.com.mibevel.texts
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/**
 * The start command (scripts/start): the backend stand-in, then the app from its launcher as a first
 * start, following each screen it opens until the home and the dialogs it offers, then the account's
 * screens, search and product, the store card and blog, the subscriptions, favorites and shopping
 * lists, the cart with an item in it and its subscription choice, and the payment step's screens
 * and the client's orders. Not a test: plain `mvn test`
 * skips it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = [ShadowPdfRenderer::class, ShadowPdfRenderer.ShadowPage::class, ShadowIntegrationUrl::class])
class StartTour {

    @After
    fun stop() = Backend.stop()

    @Test
    fun tour() {
        val backend = Backend.start()
        // The store's survey and newer version (data/dialogs.json), offered on the home with its sales channels.
        backend.environment.startDialogs.entrySet().forEach { backend.start.configuration.add(it.key, it.value) }
        var activity: Activity = Robolectric.buildActivity(InitializedScreen::class.java).setup().get()
        while (true) {
            when (activity) {
                is PermissionActivity -> acceptTerms(activity)
                is HomeActivity -> {
                    // The home and its images (through Glide) arrive after the screen.
                    awaitMain { activity.window.decorView.takeIf { texts(it).size > 2 && icons(it).all { icon -> icon.drawable != null } } }
                    Screens.show(activity)
                    ShadowDialog.getShownDialogs().filter { it.isShowing }.forEach { Screens.show(it.javaClass.simpleName, it.window!!.decorView) }
                    albumTour(activity)
                    AccountTour.visit(activity, backend)
                    productTour(activity)
                    storeTour(activity)
                    subscriptionTour(activity)
                    favoriteTour(activity, backend)
                    showCart(activity, backend)
                    return paymentTour(activity, backend)
                }
                else -> Screens.show(activity)
            }
            activity = launch(activity.awaitStarted())
        }
    }

    /** The cart, with an item bought before, from the home's cart item. */
    private fun showCart(home: HomeActivity, backend: BackendServer) {
        val (product, sku) = backend.cart.catalogue.sku("s1a")!!
        backend.cart.add(backend.cart.cart(MibevelServiceConfig.sessionKey), product, sku, sku.getAsJsonArray("Sellers")[0].asJsonObject, 1)
        home.onOptionsItemSelected(home.toolbar.menu.let { menu -> (0 until menu.size()).map { menu.getItem(it) }.first { it.title == "Carrinho" } })
        val cart = launch<CartActivity>(home.awaitStarted())
        awaitMain { cart.findViewById<View>(R.id.cart_content).takeIf { it.visibility == View.VISIBLE } }
        Screens.show(cart)
        subscriptionCreateTour(cart)
    }

    private fun acceptTerms(activity: PermissionActivity) {
        val dialog = awaitMain { activity.supportFragmentManager.findFragmentByTag("policy") as? DialogFragment }
        Screens.show("PolicyDialogFragment", dialog.dialog!!.window!!.decorView)
        dialog.requireView().findViewById<View>(R.id.policy_dialog_ok_button).performClick()
        shadowOf(activity).lastRequestedPermission?.let {
            activity.onRequestPermissionsResult(it.requestCode, it.requestedPermissions, IntArray(it.requestedPermissions.size))
        }
    }

    private fun icons(view: View): List<ImageView> = when (view) {
        is ImageView -> listOf(view).filter { it.visibility == View.VISIBLE }
        is android.view.ViewGroup -> (0 until view.childCount).flatMap { icons(view.getChildAt(it)) }
        else -> emptyList()
    }
}
