/*
 * Tracks which card extract installments the user has chosen to pay and keeps the view's total
 * price and next button in step with that choice. init indexes every late and next installment by
 * id and rebuilds, per payment card number, the list of selected installment numbers; it must run
 * before changeSelection, which reads the lateinit list. changeSelection lets a card's
 * installments be unchecked only from the highest selected number down, and appends the next
 * consecutive number directly. Every path of changeSelection opens the loading dialog first and
 * closes it in a block posted through MainHandler, after recomputing the total as the sum of each
 * selected id's option total.
 */
package br.com.mibevel.store.lojaspompeia.card.presentation.payment.selection

import android.os.AsyncTask
import br.com.mibevel.store.lojaspompeia.card.model.CardPersonExtractViewModel
import br.com.mibevel.store.lojaspompeia.card.model.dto.DTOCardExtractInstallment
import br.com.mibevel.utils.ui.helper.MainHandler

class PompeiaCardPaymentSelectionPresenter(private val view: PompeiaCardPaymentSelectionContract.View)
    : PompeiaCardPaymentSelectionContract.Presenter {

    /**
     * Set only by init; reading it before init throws UninitializedPropertyAccessException.
     */
    private lateinit var selected: MutableList<String>

    /**
     * Installment id to installment; installments with a null id share the key "", so the last one
     * put wins.
     */
    private val options: MutableMap<String, DTOCardExtractInstallment> = mutableMapOf()

    /**
     * Payment card number to the installment numbers currently selected on that card, used for the
     * ordering checks in changeSelection.
     */
    private var selectedInstallmentNumbers: HashMap<Int, MutableList<Int>> = hashMapOf()

    override fun init(extracts: List<CardPersonExtractViewModel>, selected: List<String>) {
        // The cast keeps the caller's list by reference, so later selections and removals also
        // change that list.
        this.selected = selected as MutableList<String>
        // Late and next installments go into one map; a later entry with the same id replaces an
        // earlier one.
        extracts.forEach { it ->
            it.lateExtract.forEach { late ->
                this.options[late.installmentId ?: ""] = late
            }
            it.nextExtract.forEach { late ->
                this.options[late.installmentId ?: ""] = late
            }
        }

        var total = 0f
        // Ids with no matching option add 0 and no number. Example: ids for card 7 installments 1
        // and 2 with totals 50 and 30 give a total of 80 and {7: [1, 2]}.
        selected.forEach {
            total += this.options[it]?.total ?: 0f
            this.options[it]?.let { option ->
                this.selectedInstallmentNumbers.getOrPut(option.paymentCardNumber) { mutableListOf() }.add(option.installmentNumber)
            }
        }

        this.view.setTotalPrice(total)

        this.view.setNextButtonEnabled(selected.isNotEmpty())
    }

    private fun getHighestInstallmentNumber(cardNumber: Int): Int{
        // Yields 0 when the card has no entry or an empty list.
        return selectedInstallmentNumbers[cardNumber]?.maxOrNull() ?: 0
    }

    override fun changeSelection(installment: DTOCardExtractInstallment, checked: Boolean) {
        this.view.showLoadingDialog()

        // Only a pending installment gets its own id checked in the background loop below.
        val pendingParentId: String? = if (installment.pending == true) installment.installmentId else null

        if(!checked){
            val cardNumber = installment.paymentCardNumber
            val installmentNumber = installment.installmentNumber
            // Example: with [1, 2, 3] selected on a card, unchecking 2 fails because 2 < 3, while
            // unchecking 3 passes.
            if (selectedInstallmentNumbers.isNotEmpty() && selectedInstallmentNumbers.keys.contains(cardNumber) && installmentNumber < getHighestInstallmentNumber(installment.paymentCardNumber)){
                MainHandler().post {
                    this.view.dismissLoadingDialog()
                    this.view.refreshList()
                    this.view.showErrorCanNotSelectWithoutSelectingParent()
                }
                return
            }

            // When the card has no entry, nothing is removed and only the total and view are
            // refreshed.
            if (this.selectedInstallmentNumbers.keys.contains(cardNumber)) {
                this.selected.remove(installment.installmentId)
                this.selectedInstallmentNumbers.getValue(installment.paymentCardNumber).remove(installment.installmentNumber)
            }

            var total = 0f
            this.selected.forEach {
                total += this.options[it]?.total ?: 0f
            }

            MainHandler().post {
                this.view.dismissLoadingDialog()

                this.view.refreshList()

                this.view.setNextButtonEnabled(this.selected.isNotEmpty())

                this.view.setTotalPrice(total)
            }

            return
        }

        // Example: with [1, 2] selected on a card, checking 3 is added here without the background
        // task.
        if (selectedInstallmentNumbers.isNotEmpty() && selectedInstallmentNumbers.keys.contains(installment.paymentCardNumber) && installment.installmentNumber == getHighestInstallmentNumber(installment.paymentCardNumber) + 1){
            var total = 0f
            this.selected.add(installment.installmentId ?: "")
            this.selectedInstallmentNumbers[installment.paymentCardNumber]?.add(installment.installmentNumber)
            this.selected.forEach {
                total += this.options[it]?.total ?: 0f
            }

            MainHandler().post {
                this.view.dismissLoadingDialog()

                this.view.refreshList()

                this.view.setNextButtonEnabled(this.selected.isNotEmpty())

                this.view.setTotalPrice(total)
            }
            return
        }

        // Remaining selections are checked on a background thread; view calls are still posted
        // through MainHandler.
        AsyncTask.execute {
            if (checked) {
                var currentItem: String? = pendingParentId

                // The loop makes at most one pass, since currentItem is set to null at its end.
                do {
                    if (currentItem == null) {
                        break
                    }

                    // A pending installment is rejected unless its own id is already in the
                    // selection.
                    if (!this.selected.contains(currentItem)) {
                        MainHandler().post {
                            this.view.dismissLoadingDialog()
                            this.view.refreshList()
                            this.view.showErrorCanNotSelectWithoutSelectingParent()
                        }
                        return@execute
                    }

                    // An id present in the selection but absent from options is reported as a
                    // pending payment.
                    if (this.options[currentItem] == null) {
                        MainHandler().post {
                            this.view.dismissLoadingDialog()
                            this.view.refreshList()
                            this.view.showErrorCanNotSelectCauseHasPendingPayment()
                        }
                        return@execute
                    }

                    currentItem = null

                } while (true)

                // Reached for any non-pending installment, including numbers that do not follow
                // the card's highest; the card's list is created on first use.
                this.selected.add(installment.installmentId ?: "")
                if (this.selectedInstallmentNumbers[installment.paymentCardNumber] == null) {
                    selectedInstallmentNumbers[installment.paymentCardNumber] = mutableListOf()
                    selectedInstallmentNumbers[installment.paymentCardNumber]?.add(installment.installmentNumber)
                } else {
                   selectedInstallmentNumbers[installment.paymentCardNumber]?.add(installment.installmentNumber)
                }

            } else {
                // Deselects the installment and every installment that points to it through clientId
                var currentItem: String? = installment.installmentId
                do {
                    if (currentItem == null) {
                        break;
                    }

                    this.selected.remove(currentItem)
                    currentItem = this.options.entries.firstOrNull { currItem -> currItem.value.clientId == currentItem }?.key
                } while (true)
            }

            // The total is computed before posting, so the posted block shows the value captured
            // here.
            var total = 0f
            this.selected.forEach {
                total += this.options[it]?.total ?: 0f
            }

            MainHandler().post {
                this.view.dismissLoadingDialog()

                this.view.refreshList()

                this.view.setNextButtonEnabled(this.selected.isNotEmpty())

                this.view.setTotalPrice(total)
            }
        }
    }
}
