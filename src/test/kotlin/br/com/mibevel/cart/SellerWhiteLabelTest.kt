/*
 * Robolectric tests of choosing a store by postal code. postalCodeScreen starts the backend with a
 * sellerWhiteLabel configuration that forbids buying without a postal code and saves an accepted
 * terms version. It then runs the initial screen and launches the SellerWhiteLabelActivity that
 * screen starts. search types a postal code and returns the intent the screen starts next, which
 * each test launches as a detail or list screen. The test then checks which store the backend and
 * MibevelServiceConfig hold for the session. The After hook clears the white-label id and postal
 * code before stopping the backend, so the next test starts with no store chosen.
 */
package br.com.mibevel.cart

import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import br.com.mibevel.R
import br.com.mibevel.account.Account.dialogText
import br.com.mibevel.awaitMain
import br.com.mibevel.awaitStarted
import br.com.mibevel.base.HomeActivity
import br.com.mibevel.base.InitializedScreen
import br.com.mibevel.cart.Carts.buy
import br.com.mibevel.cart.Carts.items
import br.com.mibevel.cart.manager.CartRepository
import br.com.mibevel.checkout.presentation.sellerWhiteLabel.choose.SellerWhiteLabelActivity
import br.com.mibevel.checkout.presentation.sellerWhiteLabel.others.OthersPostalCodeActivity
import br.com.mibevel.checkout.presentation.sellerWhiteLabel.selected.DetailPostalCodeActivity
import br.com.mibevel.launch
import br.com.mibevel.service.singleton.MibevelServiceConfig
import br.com.mibevel.splash.terms.manager.AccessTermsManager
import br.com.mibevel.texts
import br.com.mibevel.utils.base.ClientUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SellerWhiteLabelTest {

    @After
    fun stop() {
        MibevelServiceConfig.whiteLabelId = null
        MibevelServiceConfig.whiteLabelSelectedPostalCode = null
        Carts.stop()
    }

    /** The splash, in a store that chooses its store by postal code, opens the postal code's screen. */
    private fun postalCodeScreen(): SellerWhiteLabelActivity {
        Carts.start("sellerWhiteLabel" to mapOf("CanBuyWithoutZip" to false, "DefaultStorePostalCode" to "01310100",
            "DefaultSellerWhiteLabelId" to "loja-paulista", "DefaultSellerWhiteLabelName" to "Loja Paulista"))
        // With this terms version saved, the initial screen goes on to the postal code screen.
        AccessTermsManager.saveAccessTermsSavedVersion("1.0.0")
        val started = Robolectric.buildActivity(InitializedScreen::class.java).setup().get().awaitStarted()
        val screen = launch<SellerWhiteLabelActivity>(started)
        // The screen is returned only once its option to go on without a postal code is visible.
        awaitMain { screen.findViewById<View>(R.id.seller_whitelabel_no_postal_code).takeIf { it.visibility == View.VISIBLE } }
        return screen
    }

    private fun SellerWhiteLabelActivity.search(postalCode: String): android.content.Intent {
        findViewById<EditText>(R.id.seller_whitelabel_postal_code).setText(postalCode)
        findViewById<View>(R.id.seller_whitelabel_search).performClick()
        // Returns the intent started by the search, which the caller launches as the next screen.
        return awaitStarted()
    }

    @Test
    fun anOutOfAreaPostalCodeIsNotServedAndAnotherOneIsAsked() {
        // This postal code has no serving store, so the detail screen says it is not served and
        // shows the looked-up address.
        val detail = launch<DetailPostalCodeActivity>(postalCodeScreen().search("30130-010"))
        assertEquals(listOf("Ainda não atendemos o seu endereço", "Você pode navegar pela loja sem informar o CEP ou tentar outro.",
            "Avenida Afonso Pena", "Centro", "Belo Horizonte/MG", "CEP 30130-010", "Informar outro CEP", "Continuar sem informar o CEP"),
            texts(detail.findViewById<View>(R.id.tv_seller_whitelabel_title).parent as View))
        // The start button reopens the postal code screen with CHOOSE_ANOTHER_STORE set.
        detail.findViewById<View>(R.id.btn_seller_whitelabel_start).performClick()
        val again = detail.awaitStarted()
        assertEquals(SellerWhiteLabelActivity::class.java.name, again.component!!.className)
        assertTrue(again.getBooleanExtra(SellerWhiteLabelActivity.CHOOSE_ANOTHER_STORE, false))
    }

    @Test
    fun aPostalCodeOfOneStoreChoosesItAndOneOfSeveralLetsTheClientPick() {
        val screen = postalCodeScreen()
        // A postal code served by one store selects it directly: the home starts, and both the
        // backend session and MibevelServiceConfig hold loja-centro.
        val detail = launch<DetailPostalCodeActivity>(screen.search("04000000"))
        assertEquals("Boa notícia! Atendemos o seu endereço.", detail.findViewById<TextView>(R.id.tv_seller_whitelabel_title).text.toString())
        detail.findViewById<View>(R.id.btn_seller_whitelabel_start).performClick()
        assertEquals(HomeActivity::class.java.name, detail.awaitStarted().component!!.className)
        assertEquals("loja-centro", Carts.backend.cart.storeOf[MibevelServiceConfig.sessionKey])
        assertEquals("loja-centro", MibevelServiceConfig.whiteLabelId)

        // This postal code is served by two stores, so a list is shown and picking the first
        // chooses loja-paulista.
        val others = launch<OthersPostalCodeActivity>(screen.search("01310-100"))
        val list = others.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0) as ListView
        assertEquals(listOf("Loja Paulista", "Loja Centro"), (0 until list.adapter.count).map { list.adapter.getItem(it) })
        list.performItemClick(null, 0, 0)
        assertEquals(HomeActivity::class.java.name, others.awaitStarted().component!!.className)
        assertEquals("loja-paulista", Carts.backend.cart.storeOf[MibevelServiceConfig.sessionKey])
    }

    @Test
    fun goingOnWithoutPostalCodeAsksBeforeTheCartIsLostAndThenMayNotBuy() {
        val screen = postalCodeScreen()
        // The session's store is set to loja-rio and an item is bought there; forceGetCart reloads
        // the cart into the repository before the choice.
        Carts.backend.cart.storeOf[MibevelServiceConfig.sessionKey!!] = "loja-rio"
        buy("s1a" to 1)
        CartRepository.instance.forceGetCart(null)
        awaitMain { CartRepository.instance.cart }
        // Going on without a postal code warns that the cart will be emptied; confirming opens the
        // home, the backend cart is left empty and the client gets the default store.
        screen.findViewById<View>(R.id.seller_whitelabel_no_postal_code).performClick()
        assertEquals("Os produtos do seu carrinho são da loja atual e serão removidos.", dialogText())
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.mibevel_dialog_ok)!!.performClick()
        assertEquals(HomeActivity::class.java.name, screen.awaitStarted().component!!.className)
        assertEquals(listOf<Pair<String, Int>>(), items())
        assertTrue(ClientUtils.hasDefaultSellerWhiteLabel())
    }
}
