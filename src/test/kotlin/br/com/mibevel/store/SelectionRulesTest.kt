/*
 * Drives PompeiaCardPaymentSelectionPresenter through a recording fake view, checking the shared
 * selection list, the total and the recorded errors after each toggled installment. The presenter
 * is built over one person whose card has installments 2 to 4, with the fourth pending, plus a
 * second list holding installment 1. It writes chosen ids into the list passed to init, which the
 * tests then read. Each toggle waits for the view's loading dialog to be dismissed before
 * asserting, so that count orders presenter work against the checks.
 */
package br.com.mibevel.store

import br.com.mibevel.awaitMain
import br.com.mibevel.store.lojaspompeia.card.model.CardPersonExtractViewModel
import br.com.mibevel.store.lojaspompeia.card.model.dto.DTOCardExtractInstallment
import br.com.mibevel.store.lojaspompeia.card.model.dto.DTOCardPerson
import br.com.mibevel.store.lojaspompeia.card.presentation.payment.selection.PompeiaCardPaymentSelectionContract
import br.com.mibevel.store.lojaspompeia.card.presentation.payment.selection.PompeiaCardPaymentSelectionPresenter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The installment selection's rules: on one card, an installment can't be left out while a later
 * one is chosen; an installment in a payment still pending can't be chosen.
 */
@RunWith(RobolectricTestRunner::class)
class SelectionRulesTest {

    private class View : PompeiaCardPaymentSelectionContract.View {
        /**
         * Counts dismissLoadingDialog calls. Every changeSelection, including one that only shows
         * an error, must end by dismissing the dialog, or the wait in change never ends.
         */
        var answers = 0
        var total = 0f
        val errors = mutableListOf<String>()
        override fun showLoadingDialog() {}
        override fun dismissLoadingDialog() { answers++ }
        override fun refreshList() {}
        override fun setTotalPrice(value: Float) { total = value }
        override fun setNextButtonEnabled(enabled: Boolean) {}
        override fun showPendingInstallmentInfo() {}
        override fun showErrorCanNotSelectWithoutSelectingParent() { errors += "parent" }
        override fun showErrorCanNotSelectCauseHasPendingPayment() { errors += "pending" }
    }

    /**
     * Ids are i-<number> and totals are ten times the number, so choosing installments 1 to 3 sums
     * to 10 + 20 + 30 = 60.
     */
    private fun installment(number: Int, pending: Boolean = false) = DTOCardExtractInstallment(
        installmentId = "i-$number", paymentCardNumber = 3344, installmentNumber = number, total = 10f * number, pending = pending)

    private fun presenter(view: View, selected: MutableList<String>) = PompeiaCardPaymentSelectionPresenter(view).apply {
        val person = DTOCardPerson("c-1", null, "Maria")
        init(listOf(CardPersonExtractViewModel(person, (2..4).map { installment(it, pending = it == 4) }, listOf(installment(1)))), selected)
    }

    private fun PompeiaCardPaymentSelectionPresenter.change(view: View, number: Int, checked: Boolean) {
        val answers = view.answers
        // A fresh DTO is built rather than taking the one from the list, with pending set the same
        // way as in presenter so it still matches installment 4.
        changeSelection(installment(number, pending = number == 4), checked)
        awaitMain { view.takeIf { it.answers > answers } }
    }

    @Test
    fun installmentsOfACardAreLeftOutFromTheLastAndPendingOnesCantBeChosen() {
        val view = View()
        val selected = mutableListOf<String>()
        val presenter = presenter(view, selected)

        presenter.change(view, 1, true)
        presenter.change(view, 2, true)
        presenter.change(view, 3, true)
        assertEquals(listOf("i-1", "i-2", "i-3"), selected)
        assertEquals(60f, view.total)

        // Unchecking 2 while 3 is still chosen is refused with the parent error and leaves the
        // selection unchanged.
        presenter.change(view, 2, false)
        assertEquals(listOf("parent"), view.errors)
        presenter.change(view, 3, false)
        presenter.change(view, 2, false)
        assertEquals(listOf("i-1"), selected)
        assertEquals(10f, view.total)

        // Installment 4 is pending, yet the error recorded is parent, not pending: 3 is no longer
        // chosen, and that rule is the one reported.
        presenter.change(view, 4, true)
        assertEquals(listOf("parent", "parent"), view.errors)
        assertEquals(listOf("i-1"), selected)
    }

    @Test
    fun aRestoredSelectionIsLeftOutFromItsLast() {
        val view = View()
        val selected = mutableListOf("i-1", "i-2")
        // Unchecking 2 is allowed because it is the last of the restored i-1 and i-2, so the total
        // drops to 10.
        presenter(view, selected).change(view, 2, false)
        assertEquals(listOf("i-1"), selected)
        assertEquals(10f, view.total)
    }

    @Test
    fun checkingAPendingInstallmentAlreadyInARestoredSelectionEnds() {
        val view = View()
        // Checking installment 4 when i-4 is already selected records no error, and the presenter
        // still dismisses its loading dialog, or change would keep waiting.
        presenter(view, mutableListOf("i-4")).change(view, 4, true)
        assertEquals(emptyList<String>(), view.errors)
    }
}
