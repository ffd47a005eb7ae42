package br.com.mibevel.store

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.CompoundButton
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import br.com.mibevel.Backend
import br.com.mibevel.awaitMain
import br.com.mibevel.awaitStarted
import br.com.mibevel.backend.BackendServer
import br.com.mibevel.backend.StoreState
import br.com.mibevel.launch
import br.com.mibevel.openHome
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.rows
import br.com.mibevel.store.lojaspompeia.card.manager.ClientCardListManager
import br.com.mibevel.store.lojaspompeia.card.manager.PompeiaCardViewNotifier
import br.com.mibevel.store.lojaspompeia.card.model.ClientCard
import br.com.mibevel.store.lojaspompeia.card.presentation.cardlist.CardListActivity
import br.com.mibevel.store.lojaspompeia.card.presentation.detail.extract.PompeiaCardExtractDetailActivity
import br.com.mibevel.store.lojaspompeia.card.presentation.detail.payment.PompeiaCardPaymentDetailActivity
import br.com.mibevel.store.lojaspompeia.card.presentation.detail.receipt.PompeiaCardPaymentReceiptDetailActivity
import br.com.mibevel.store.lojaspompeia.card.presentation.login.LoginActivity
import br.com.mibevel.store.lojaspompeia.card.presentation.payment.PompeiaCardPaymentActivity
import br.com.mibevel.store.lojaspompeia.card.presentation.payment.complete.PompeiaCardPaymentCompleteActivity
import br.com.mibevel.store.lojaspompeia.card.presentation.summary.PompeiaCardSummaryActivity
import br.com.mibevel.store.lojaspompeia.card.presentation.summary.PompeiaCardSummaryChangePersonDialog
import br.com.mibevel.texts
import br.com.mibevel.utils.ui.extensions.putJsonExtra
import br.com.mibevel.utils.ui.formatter.PriceFormatter
import java.io.File
import java.net.URL
import java.time.Duration
import java.time.LocalDateTime
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowIntegrationUrl::class])
class CardTest {

    /**
     * A new instance for each test, so changes made to its store state stay within that test.
     */
    private lateinit var backend: BackendServer
    private val app: Context get() = RuntimeEnvironment.getApplication()
    /**
     * Read again on each access, so it reflects saves and removals made by the screens.
     */
    private val savedCards get() = ClientCardListManager.getInstance().getClientsCards()

    @Before
    fun startBackend() {
        backend = Backend.start()
    }

    @After
    fun stopBackend() = Backend.stop()

    /**
     * Prices pass through the app's own formatter as a Float, so the expected strings match the
     * screens character for character.
     */
    private fun price(value: Double) = PriceFormatter.format(value.toFloat())

    private fun summary(): PompeiaCardSummaryActivity {
        logIn()
        // After logIn(), the summary is opened by explicit intent instead of through the card
        // list.
        return launch(Intent(app, PompeiaCardSummaryActivity::class.java))
    }

    /** The texts of the summary's tab once they hold what is awaited. */
    private fun PompeiaCardSummaryActivity.tab(vararg awaited: String): List<String> = awaitMain {
        // The tab's fragment is swapped when the tab changes, so it is looked up again each time;
        // the result stays null until its view holds every awaited text.
        supportFragmentManager.findFragmentById(R.id.card_summary_tab_content)?.view?.let { texts(it) }?.takeIf { it.containsAll(awaited.toList()) }
    }

    /**
     * The values come back in total, used, available order; for example, 2500 total with 451 used
     * leaves 2049 available.
     */
    private fun PompeiaCardSummaryActivity.limits() = listOf(R.id.card_summary_limit_total, R.id.card_summary_limit_used, R.id.card_summary_limit_available).map { text(it) }

    private fun list(activity: Activity, id: Int): RecyclerView = activity.findViewById(id)

    @Test
    fun withNoSavedCardTheMenuOpensTheLoginWhichChecksTheCpfAndTheCardThenSavesIt() {
        val cards = openHome().open<CardListActivity>("Cartão da loja")
        // With no saved card, the card list starts the login right away; the request is kept so
        // that its result can be returned at the end.
        val request = shadowOf(cards).nextStartedActivity
        val login = launch<LoginActivity>(request)
        val cpf = login.findViewById<EditText>(R.id.activity_login_cpf_input_text)
        fun enter(document: String, number: String) {
            cpf.setText(document)
            login.findViewById<EditText>(R.id.activity_login_card_number_input_text).setText(number)
            login.findViewById<View>(R.id.activity_login_button_enter).performClick()
        }

        // An empty document gets the "not informed" error, not the "invalid" one.
        enter("", "6062820011223344")
        assertEquals(login.getString(R.string.error_document_not_informed), cpf.error.toString())
        enter("11144477736", "6062820011223344")
        assertEquals(login.getString(R.string.error_invalid_document), cpf.error.toString())
        // A rejected document is still shown with its dots and dash mask applied.
        assertEquals("111.444.777-36", cpf.text.toString())

        // The document is valid but the pair does not match, so an error dialog appears and
        // nothing is saved.
        enter("11144477735", "6062820000000000")
        assertTrue("CPF ou número do cartão não conferem." in texts(dialogWith(R.id.mibevel_dialog_ok).window!!.decorView))
        assertTrue(savedCards.isEmpty())

        enter("11144477735", "6062820011223344")
        awaitMain { login.isFinishing.takeIf { it } }
        assertEquals(Activity.RESULT_OK, shadowOf(login).resultCode)
        assertEquals(listOf(ClientCard("Maria Oliveira", "6062820011223344", "11144477735")), savedCards)

        // Returning RESULT_OK to the card list makes it open the summary for the newly saved card.
        shadowOf(cards).receiveResult(request, Activity.RESULT_OK, null)
        assertEquals(PompeiaCardSummaryActivity::class.java.name, shadowOf(cards).nextStartedActivity.className())
    }

    @Test
    fun theSavedCardsOpenOneAndRemovingTheLastOpensTheLogin() {
        ClientCardListManager.getInstance().saveClientCard("Maria Oliveira", "6062820011223344", "11144477735")
        val cards = openHome().open<CardListActivity>("Cartão da loja")
        val list = list(cards, R.id.activity_card_list_recycler_view)
        // The list shows a header row, one row per saved card and a final row for logging in with
        // another card; because a card exists, no login is started.
        assertEquals(listOf("Seus cartões salvos", "Maria Oliveira", "6062820011223344", "Entrar com outro cartão"), texts(list))
        assertNull(shadowOf(cards).nextStartedActivity)

        // Row 0 is the header, so index 1 is the saved card.
        rows(list)[1].performClick()
        assertEquals(PompeiaCardSummaryActivity::class.java.name, cards.awaitStarted().className())

        // findViewHolderForAdapterPosition returns null until the list has been laid out, so it is
        // measured and laid out first.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 720, 1280)
        list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.adapter_card_list_options).performClick()
        // The first popup entry followed by the dialog's OK removes the card; since it was the
        // last one, the list falls back to the login.
        clickPopupItem(0)
        dialogWith(R.id.mibevel_dialog_ok).findViewById<View>(R.id.mibevel_dialog_ok).performClick()
        assertTrue(savedCards.isEmpty())
        assertEquals(LoginActivity::class.java.name, shadowOf(cards).nextStartedActivity.className())
    }

    @Test
    fun theSummaryShowsLimitsPersonsExtractAndPaymentsAndReloadsWhenNotified() {
        val summary = summary()
        summary.tab("Parcelas em atraso", "2 parcelas", price(169.68), "Próximas parcelas", "3 parcelas", price(285.5))
        // For all holders: 2500 − 451 = 2049 available.
        assertEquals(listOf(price(2500.0), price(451.0), price(2049.0)), summary.limits())
        assertEquals("Todos os portadores", summary.text(R.id.card_summary_client_name))

        summary.findViewById<View>(R.id.card_summary_client_change).performClick()
        (dialogWith(R.id.pompeia_card_summary_change_person_option) as PompeiaCardSummaryChangePersonDialog).apply {
            // Index 2 picks a single holder, which narrows the extract to one installment.
            selected = 2
            selectButton.performClick()
        }
        summary.tab("1 parcela", price(46.49), price(45.5))
        assertEquals("João Oliveira", summary.text(R.id.card_summary_client_name))
        // For that holder: 800 − 91 = 709 available.
        assertEquals(listOf(price(800.0), price(91.0), price(709.0)), summary.limits())

        summary.findViewById<com.google.android.material.tabs.TabLayout>(R.id.card_summary_tabs).getTabAt(1)!!.select()
        // This holder has no payments, so the payments tab shows its empty-list title.
        summary.tab(summary.getString(R.string.fragment_pompeia_card_summary_payments_empty_list_title))

        // A payment made elsewhere: the notifier's update reloads the summary.
        backend.store.installments.first { it["InstallmentId"].asString == "i-2001" }.addProperty("Paid", true)
        // Only the notifier's emission triggers the reload; the store change made above is not
        // pushed to the screen by itself. With the 45.5 installment paid, used drops from 91 to
        // 45.5 and available becomes 754.5.
        PompeiaCardViewNotifier.update.onNext(true)
        awaitMain { summary.limits().takeIf { it == listOf(price(800.0), price(45.5), price(754.5)) } }
    }

    @Test
    fun anInstallmentOfTheExtractOpensItsDetail() {
        val summary = summary()
        summary.tab("Parcelas em atraso")
        val late = summary.supportFragmentManager.findFragmentById(R.id.card_summary_tab_content)!!.requireView()
            .findViewById<RecyclerView>(R.id.pompeia_card_summary_extract_old_list)
        // The second row of the late list is the tapped installment, and its detail opens as the
        // next started activity.
        rows(late)[1].performClick()
        val detail = summary.next<PompeiaCardExtractDetailActivity>()
        // The detail total of 123.19 is the installment's 120 plus 3.19, the same total the
        // payment test expects when it selects this installment.
        assertEquals(
            listOf("Maria Oliveira", "3344", price(120.0), "Loja 12", price(3.19), "20", price(123.19)),
            listOf(R.id.pompeia_card_extract_detail_card_cl_title_client_name, R.id.pompeia_card_extract_detail_card_value,
                R.id.pompeia_card_extract_detail_installment_value, R.id.pompeia_card_extract_detail_store_value,
                R.id.pompeia_card_extract_detail_discount_value, R.id.pompeia_card_extract_detail_late_days_value,
                R.id.pompeia_card_extract_detail_total_value).map { detail.text(it) })
    }

    @Test
    fun aPaymentOpensItsDetailWhoseReceiptsAreSeenAndShared() {
        val summary = summary()
        summary.tab("Parcelas em atraso")
        summary.findViewById<com.google.android.material.tabs.TabLayout>(R.id.card_summary_tabs).getTabAt(1)!!.select()
        summary.tab("Pago", price(92.88))
        val done = summary.supportFragmentManager.findFragmentById(R.id.card_summary_tab_content)!!.requireView()
            .findViewById<RecyclerView>(R.id.pompeia_card_summary_payments_list)
        rows(done)[1].performClick()

        val detail = summary.next<PompeiaCardPaymentDetailActivity>()
        // The status text arrives after the screen, so the check waits for it before reading the
        // rest.
        val shown = awaitMain { texts(detail.window.decorView).takeIf { "Aprovada" in it } }
        assertTrue(shown.containsAll(listOf("Pago", "3344", price(92.88), "**** **** **** 8884", "Mastercard", "A05001", "Ver comprovantes")))

        detail.findViewById<View>(R.id.pompeia_card_payment_detail_see_receipt).performClick()
        val receipts = detail.next<PompeiaCardPaymentReceiptDetailActivity>()
        val pager = receipts.findViewById<ViewPager>(R.id.pompeia_card_payment_receipt_detail_pager)
        awaitMain { pager.adapter!!.count.takeIf { it == 1 } }
        // instantiateItem builds the page view directly, so its texts can be read without laying
        // out the pager.
        val page = pager.adapter!!.instantiateItem(pager, 0) as View
        assertTrue(texts(page).containsAll(listOf("Maria Oliveira", "Loja 12", "00005001", price(92.88))))

        // Storage permissions are granted first so that sharing goes on to write the file instead
        // of asking for them.
        shadowOf(receipts.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        receipts.findViewById<View>(R.id.pompeia_card_payment_receipt_detail_share).performClick()
        // The looper is advanced on each poll so that the posted PDF writing and the chooser start
        // can run.
        val chooser = awaitMain {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            shadowOf(receipts).nextStartedActivity
        }
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        // The shared receipt is a PDF in the cache directory; it is read as ISO-8859-1 so that its
        // binary bytes decode without error while the ASCII header stays readable.
        assertTrue(File(receipts.cacheDir, "receipt_p-5001.pdf").readText(Charsets.ISO_8859_1).startsWith("%PDF"))
    }

    @Test
    fun thePaymentsTabListsThePaymentsByDateAndTime() {
        backend.store.payments.clear()
        listOf("19/10/2026 20:00", "16/12/2026 16:39", "08/11/2026 08:00").forEachIndexed { i, date ->
            val at = LocalDateTime.parse(date, StoreState.MINUTE)
            // Three payments, added out of date order, each for the first installment and each
            // settled at its own time.
            backend.store.payments += backend.store.newPayment("p-600$i", "c-1001", null, backend.store.installments.take(1), at, "5555666677778884", "Mastercard", "")
                .also { backend.store.settle(it, true, at) }
        }
        val summary = summary()
        summary.tab("Parcelas em atraso")
        summary.findViewById<com.google.android.material.tabs.TabLayout>(R.id.card_summary_tabs).getTabAt(1)!!.select()
        val dateOrTime = Regex("\\d\\d/\\d\\d/\\d{4}|\\d\\d:\\d\\d")
        // The tab lists them by ascending date and time, not in the order they were added.
        assertEquals(listOf("19/10/2026", "20:00", "08/11/2026", "08:00", "16/12/2026", "16:39"),
            summary.tab("19/10/2026", "08/11/2026", "16/12/2026").filter { dateOrTime.matches(it) })
    }

    @Test
    fun payingGoesThroughTheFourStepsAndTheIssuersPageToTheCompleteScreen() {
        val summary = summary()
        summary.tab("Parcelas em atraso")
        summary.findViewById<View>(R.id.card_summary_pay_button).performClick()
        // buildActivity keeps the controller, which recreate() needs later, unlike launch.
        val payment = Robolectric.buildActivity(PompeiaCardPaymentActivity::class.java, summary.awaitStarted()).setup()
        // Each step replaces the fragment in the same container, so the step's view is looked up
        // anew on every call.
        fun step(): View = awaitMain { payment.get().supportFragmentManager.findFragmentById(R.id.pompeia_card_payment_fragment)?.view }
        fun next(view: View, id: Int) = view.findViewById<View>(id).performClick()

        next(step(), R.id.pompeia_card_payment_information_next_button)
        val selection = awaitMain { step().takeIf { it.findViewById<View>(R.id.pompeia_card_payment_selection_late_list) != null } }
        rows(selection.findViewById(R.id.pompeia_card_payment_selection_late_list))[1]
            .findViewById<CompoundButton>(R.id.pompeia_card_payment_selection_item_check).performClick()
        // Selecting the late installment makes the total 123.19, matching that installment's
        // detail total.
        awaitMain { selection.findViewById<android.widget.TextView>(R.id.pompeia_card_payment_selection_total).text.toString().takeIf { it == price(123.19) } }
        next(selection, R.id.pompeia_card_payment_selection_next_button)

        val debit = awaitMain { step().takeIf { it.findViewById<View>(R.id.pompeia_card_payment_debit_card_number) != null } }
        debit.findViewById<EditText>(R.id.pompeia_card_payment_debit_card_number).setText("5555666677778884")
        debit.findViewById<EditText>(R.id.pompeia_card_payment_debit_card_validate).setText("1230")
        // The first brand in the list is selected before continuing.
        rows(debit.findViewById(R.id.pompeia_card_payment_debit_card_brands))[0].performClick()
        next(debit, R.id.pompeia_card_payment_debit_card_next_button)

        // Recreated at the issuer's page (say, turned), the screen reopens the page of the order it made.
        val url = awaitMain { shadowOf(step().findViewById<WebView>(R.id.pompeia_card_payment_confirm_web_view)).lastLoadedUrl }
        payment.recreate()
        val web = awaitMain { step().findViewById<WebView>(R.id.pompeia_card_payment_confirm_web_view)?.takeIf { shadowOf(it).lastLoadedUrl == url } }
        // The count of 2 shows that recreating the screen reused the order it had already made
        // rather than making another.
        assertEquals(2, backend.store.payments.size)
        // The issuer's page, fetched as the WebView would, sends it on to the address the step waits for.
        val page = URL(url).readText()
        // The value after url= in the fetched page is handed to the WebViewClient as a request,
        // which is how the step learns the issuer has finished.
        shadowOf(web).webViewClient.shouldInterceptRequest(web, Regex("url=([^\"]+)").find(page)!!.groupValues[1])
        val complete = payment.get().next<PompeiaCardPaymentCompleteActivity>()
        assertEquals("Pagamento realizado", complete.title.toString())
        // The payment is settled in the store: the selected installment is now marked paid.
        assertTrue(backend.store.installments.first { it["InstallmentId"].asString == "i-1001" }["Paid"].asBoolean)

        complete.findViewById<View>(R.id.pompeia_card_payment_complete_see_receipt).performClick()
        assertEquals(PompeiaCardPaymentReceiptDetailActivity::class.java.name, shadowOf(complete).nextStartedActivity.className())
    }

    @Test
    fun aFailedPaymentIsTitledByItsErrorCode() {
        // The complete screen is opened directly with only an error in its extras, as a failed
        // payment would open it.
        fun complete(error: MibevelError) = launch<PompeiaCardPaymentCompleteActivity>(
            Intent(app, PompeiaCardPaymentCompleteActivity::class.java).apply { putJsonExtra("ExtraError", error) })
        assertEquals(
            listOf("Pagamento duplicado", "Pagamento pendente", "Pagamento cancelado", "Falha na operadora"),
            listOf(123456, 1234567, 12345678, 123456789).map { complete(MibevelError(it)).title.toString() })

        // An error that carries only a message gets the generic failure title, shows that message
        // as its description, and hides the share-receipt button.
        val declined = complete(MibevelError("Pagamento não autorizado pelo emissor do cartão."))
        assertEquals("Pagamento não realizado", declined.title.toString())
        assertEquals("Pagamento não autorizado pelo emissor do cartão.", declined.text(R.id.pompeia_card_payment_complete_description))
        assertTrue(declined.findViewById<View>(R.id.pompeia_card_payment_complete_share_receipt).visibility != View.VISIBLE)
    }
}
