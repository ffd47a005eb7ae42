/*
 * Walks the store part of the tour as a user would, opening each screen from the previous one by
 * clicks and handing it to Screens.show once its content has loaded. The card part depends on
 * order. The card list first starts the login, and it moves on to the summary only after the login
 * finishes and the list receives RESULT_OK for that request. From the summary, its two tabs lead
 * to the installment, payment and receipt screens, and its pay button leads to the first paying
 * step.
 */
package br.com.mibevel.store

import android.app.Activity
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import br.com.mibevel.Screens
import br.com.mibevel.awaitMain
import br.com.mibevel.awaitStarted
import br.com.mibevel.base.HomeActivity
import br.com.mibevel.launch
import br.com.mibevel.rows
import br.com.mibevel.store.lojaspompeia.blog.presentation.bloglist.BlogListActivity
import br.com.mibevel.store.lojaspompeia.card.presentation.cardlist.CardListActivity
import br.com.mibevel.store.lojaspompeia.card.presentation.login.LoginActivity
import br.com.mibevel.store.lojaspompeia.card.presentation.summary.PompeiaCardSummaryActivity
import br.com.mibevel.texts
import com.google.android.material.tabs.TabLayout
import org.robolectric.Shadows.shadowOf

/**
 * The start tour's store part, from the home menu: the blog, then the store card from its login to
 * the summary, an installment, a payment with its receipts and the first step of paying.
 */
fun storeTour(home: HomeActivity) {
    val blog = home.open<BlogListActivity>("Blog")
    awaitMain { texts(blog.findViewById(R.id.activity_blog_recycler_view)).takeIf { it.isNotEmpty() } }
    Screens.show(blog)

    val cards = home.open<CardListActivity>("Cartão da loja")
    // The card list starts the login at once, and request is kept so the login's result can be
    // answered for it later.
    val request = cards.awaitStarted()
    val login = launch<LoginActivity>(request)
    login.findViewById<EditText>(R.id.activity_login_cpf_input_text).setText("11144477735")
    login.findViewById<EditText>(R.id.activity_login_card_number_input_text).setText("6062820011223344")
    Screens.show(login)
    login.findViewById<View>(R.id.activity_login_button_enter).performClick()
    // takeIf turns false into null, so awaitMain keeps waiting until the login closes itself.
    awaitMain { login.isFinishing.takeIf { it } }
    // Delivers RESULT_OK for the login's request, which lets the card list go on to the summary.
    shadowOf(cards).receiveResult(request, Activity.RESULT_OK, null)

    val summary = cards.next<PompeiaCardSummaryActivity>()
    // The list lives in whatever fragment currently sits in the tab container, so it is looked up
    // again after each tab change.
    fun tab(list: Int) = awaitMain { summary.supportFragmentManager.findFragmentById(R.id.card_summary_tab_content)?.view?.findViewById<RecyclerView>(list) }
    rows(tab(R.id.pompeia_card_summary_extract_old_list))[1].performClick()
    Screens.show(summary)
    Screens.show(summary.next())

    // Tab 1 holds the payments list used next.
    summary.findViewById<TabLayout>(R.id.card_summary_tabs).getTabAt(1)!!.select()
    rows(tab(R.id.pompeia_card_summary_payments_list))[1].performClick()
    Screens.show(summary)
    val payment = summary.next<Activity>()
    awaitMain { payment.findViewById<View>(R.id.pompeia_card_payment_detail_see_receipt).takeIf { it.visibility == View.VISIBLE } }.performClick()
    Screens.show(payment)
    val receipts = payment.next<Activity>()
    awaitMain { texts(receipts.window.decorView).takeIf { "Maria Oliveira" in it } }
    Screens.show(receipts)

    summary.findViewById<View>(R.id.card_summary_pay_button).performClick()
    val paying = summary.next<Activity>()
    awaitMain { texts(paying.window.decorView).takeIf { it.size > 2 } }
    Screens.show(paying)
}
