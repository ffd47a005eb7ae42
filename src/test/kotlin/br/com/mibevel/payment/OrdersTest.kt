/*
 * Robolectric tests of the client's order list and its detail. Orders load a first page of ten and
 * the rest as the list scrolls to its end. An order's detail buys its product again and prints its
 * bank slip, and a client without orders sees a placeholder. order builds fake orders that a test
 * puts in the backend account, orderList reaches the list from the home menu, and scrollToEnd
 * gives the list a size so it can scroll.
 */
package br.com.mibevel.payment

import android.Manifest
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import br.com.mibevel.R
import br.com.mibevel.account.Account.menuItem
import br.com.mibevel.awaitMain
import br.com.mibevel.awaitStarted
import br.com.mibevel.cart.Carts
import br.com.mibevel.orders.presentation.detail.OrderDetailActivity
import br.com.mibevel.orders.presentation.list.OrderListActivity
import br.com.mibevel.openHome
import br.com.mibevel.rows
import br.com.mibevel.service.MibevelApplication
import br.com.mibevel.texts
import br.com.mibevel.utils.ui.formatter.PriceFormatter
import br.com.mibevel.utils.ui.widget.MibevelPlaceHolder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class OrdersTest {

    @After
    fun stop() = Payments.stop()

    /** The n-th order Ana placed: a coffee paid by bank slip. */
    private fun order(n: Int): JsonObject = JsonParser.parseString("""{"OrderId": "MB${2000 + n}", "CreateDate": "2026-03-${10 + n}T10:00:00-03:00",
        "Total": ${30 + n}, "Status": "payment-pending", "StatusDescription": "Aguardando pagamento",
        "Products": [{"Id": "p1", "RealId": "101", "Name": "Café Torrado Tradicional", "Skus": [{"Id": "s1a", "Sellers": [{"Id": "1", "Quantity": 2, "Price": 18.9}]}]}],
        "PaymentData": [{"Type": 4, "BankSlipCode": "${"2".repeat(47)}", "Url": "{base}order/MB${2000 + n}/bankslip.pdf"}]}""").asJsonObject

    /** The home's "Meus pedidos". */
    private fun orderList(): OrderListActivity {
        val home = openHome()
        home.menuItem("Meus pedidos").performClick()
        return Payments.open(home.awaitStarted())
    }

    private fun RecyclerView.scrollToEnd() {
        // Exact 720 by 1280 specs and a matching layout give the list a size so it binds rows; the
        // large scrollBy then reaches the last row.
        measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY))
        layout(0, 0, 720, 1280)
        scrollBy(0, 100_000)
    }

    @Test
    fun myOrdersComePageByPageUntilAnEmptyPageAndOneIsBoughtAgain() {
        Payments.start()
        Carts.backend.account.orders["ana.souza@example.com"] = (1..12).map { order(it) }.toMutableList()
        val screen = orderList()
        val list = screen.findViewById<RecyclerView>(R.id.order_list)
        // The first page holds ten of the twelve orders.
        awaitMain { list.adapter?.itemCount?.takeIf { it == 10 } }
        assertTrue(texts(rows(list)[0]).containsAll(listOf("Pedido MB2001", "Aguardando pagamento", PriceFormatter.format(31f), "Café Torrado Tradicional")))
        list.scrollToEnd()
        // Scrolling to the end asks for more and brings all twelve.
        awaitMain { list.adapter!!.itemCount.takeIf { it == 12 } }
        list.scrollToEnd()
        assertTrue("Pedido MB2012" in texts(list.getChildAt(list.childCount - 1)))
        // Once loading ends, the loading row hides. Another scroll keeps it hidden and leaves the
        // count at 12.
        awaitMain { screen.findViewById<View>(R.id.order_list_loading_more).takeIf { it.visibility == View.GONE } }
        list.scrollToEnd()
        assertEquals(View.GONE, screen.findViewById<View>(R.id.order_list_loading_more).visibility)
        assertEquals(12, list.adapter!!.itemCount)

        rows(list)[0].performClick()
        val detail = Payments.open<OrderDetailActivity>(screen.awaitStarted())
        assertEquals("Pedido MB2001", detail.title)
        val items = detail.findViewById<RecyclerView>(R.id.order_detail_list)
        assertTrue(texts(items).containsAll(listOf("Aguardando pagamento", PriceFormatter.format(31f), "Café Torrado Tradicional")))
        detail.findViewById<View>(R.id.order_detail_buy_again).performClick()
        // Buy again puts the order's sku s1a, quantity 2, in the cart.
        awaitMain { Carts.items().takeIf { it == listOf("s1a" to 2) } }
        awaitMain { ShadowToast.getTextOfLatestToast()?.takeIf { it == "Produto adicionado ao carrinho" } }

        // Storage permissions are granted before the invoice tap, which then starts a chooser
        // intent.
        shadowOf(MibevelApplication.getInstance()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        rows(items)[0].findViewById<View>(R.id.order_detail_print_invoice).performClick()
        assertEquals(Intent.ACTION_CHOOSER, detail.awaitStarted().action)
        // After the print request, the backend's first order has a PdfUrl in its payment data.
        assertTrue(Carts.backend.account.orders.getValue("ana.souza@example.com")[0].getAsJsonArray("PaymentData")[0].asJsonObject.has("PdfUrl"))
    }

    @Test
    fun withoutOrdersTheListSaysSo() {
        Payments.start()
        val screen = orderList()
        val placeHolder = awaitMain { screen.findViewById<MibevelPlaceHolder>(R.id.order_list_place_holder).takeIf { it.visibility == View.VISIBLE } }
        assertEquals(listOf("Nenhum pedido", "Seus pedidos aparecerão aqui."), texts(placeHolder))
    }
}
