/*
 * Builds the installment selection step. It puts every extract's late and upcoming installments
 * into two lists sorted by due date, each in its own box that is hidden when it has no rows.
 * Checkbox changes go from the adapters to the presenter, which calls back into this fragment to
 * refresh rows, show the total, toggle the next button or show errors. The next button hands
 * control to nextStep of the base fragment.
 */
package br.com.mibevel.store.lojaspompeia.card.presentation.payment.selection

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.store.R
import br.com.mibevel.store.lojaspompeia.card.model.CardPersonExtractViewModel
import br.com.mibevel.store.lojaspompeia.card.model.dto.DTOCardExtractInstallment
import br.com.mibevel.store.lojaspompeia.card.presentation.payment.PompeiaCardPaymentActivity
import br.com.mibevel.store.lojaspompeia.card.presentation.payment.base.PompeiaCardPaymentBaseFragment
import br.com.mibevel.utils.ui.UIColor
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.extensions.visible
import br.com.mibevel.utils.ui.formatter.PriceFormatter
import br.com.mibevel.utils.ui.widget.MibevelButton

class PompeiaCardPaymentSelectionFragment :
    PompeiaCardPaymentBaseFragment(),
    PompeiaCardPaymentSelectionContract.View,
    PompeiaCardPaymentSelectionAdapter.Listener {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_pompeia_card_payment_selection, container, false)
        setTitle(R.string.fragment_pompeia_card_payment_selection_title)
        val oldList: RecyclerView = view.findViewById(R.id.pompeia_card_payment_selection_late_list)
        val nextList: RecyclerView = view.findViewById(R.id.pompeia_card_payment_selection_next_list)
        val oldContainer = view.findViewById<View>(R.id.pompeia_card_payment_selection_late_box)
        val nextContainer = view.findViewById<View>(R.id.pompeia_card_payment_selection_next_box)
        nextButton = view.findViewById(R.id.pompeia_card_payment_selection_next_button)
        totalPrice = view.findViewById(R.id.pompeia_card_payment_selection_total)
        pendingInfoView = view.findViewById(R.id.pompeia_card_payment_selection_pending_info)
        // The cast throws ClassCastException if another activity hosts this fragment; when the
        // flag is set, the pending info box is shown at once.
        pendingPayments = (activity as PompeiaCardPaymentActivity).hasPendingPayments
        if (pendingPayments) showPendingInstallmentInfo()
        nextButton.setOnClickListener { onClickNextButton() }

        oldList.layoutManager = LinearLayoutManager(context)
        nextList.layoutManager = LinearLayoutManager(context)
        oldList.adapter = oldAdapter
        nextList.adapter = nextAdapter

        // GroupValues only decides which boxes stay visible: flattening every extract would give
        // the same installments, because empty lists add nothing to flatMap. For example, a model
        // with 2 late and 0 next installments lands only in oldListValues, so the next box is
        // hidden.
        val oldListValues = GroupValues()
        val nextListValues = GroupValues()
        for (model in dataInterface.getExtracts()) {
            oldListValues.add(model, model.lateExtract)
            nextListValues.add(model, model.nextExtract)
        }

        // Installments of every person in the group are merged into one list and ordered by due
        // date, not grouped per person.
        oldAdapter.installmentList = (
            oldListValues.extracts
                .flatMap { it.lateExtract }
                .flattenExtract()
        )

        nextAdapter.installmentList = (
            nextListValues.extracts
                .flatMap { it.nextExtract }
                .flattenExtract()
        )
        if (oldListValues.extracts.isEmpty()) oldContainer.gone()
        if (nextListValues.extracts.isEmpty()) nextContainer.gone()

        // This runs only after the adapters have data and the lateinit views are set, because the
        // presenter may call refreshList, setTotalPrice or setNextButtonEnabled during init.
        presenter.init(dataInterface.getExtracts(), dataInterface.getSelectedExtracts())

        return view
    }

    private var pendingPayments: Boolean = false
    override fun onClickExtractInstallment(installment: DTOCardExtractInstallment) {

    }

    private lateinit var nextButton: MibevelButton
    private lateinit var pendingInfoView: View
    private lateinit var totalPrice: TextView
    /**
     * Built once, on first access in onCreateView, with the selection list dataInterface returns
     * at that moment; both adapters check rows against their list on each bind.
     */
    private val oldAdapter by lazy {
        PompeiaCardPaymentSelectionAdapter(this, dataInterface.getSelectedExtracts())
    }
    private val nextAdapter by lazy {
        PompeiaCardPaymentSelectionAdapter(this, dataInterface.getSelectedExtracts())
    }

    /**
     * Created lazily with this fragment as its View, so the presenter reports back only through
     * the contract methods below.
     */
    private val presenter by lazy<PompeiaCardPaymentSelectionContract.Presenter> {
        PompeiaCardPaymentSelectionPresenter(this)
    }

    /**
     * Rebinds every row of both lists, so each checkbox rereads its adapter's selected list.
     */
    override fun refreshList() {
        oldAdapter.notifyDataSetChanged()
        nextAdapter.notifyDataSetChanged()
    }

    override fun setTotalPrice(value: Float) {
        totalPrice.text = PriceFormatter.format(value)
    }

    /**
     * The disabled state uses the disabled_item color, and context!! throws if the fragment is not
     * attached when this is called.
     */
    override fun setNextButtonEnabled(enabled: Boolean) {
        nextButton.isEnabled = enabled
        if (enabled)
            nextButton.setColor(UIColor.BUY)
        else
            nextButton.setColor(
                UIColor.CUSTOM,
                ContextCompat.getColor(context!!, R.color.disabled_item)
            )
    }

    override fun showPendingInstallmentInfo() {
        pendingInfoView.visible()
    }

    override fun showErrorCanNotSelectWithoutSelectingParent() {
        showError(
            MibevelError(getString(R.string.fragment_pompeia_card_payment_selection_error_select_without_selected_parent)))
    }

    override fun showErrorCanNotSelectCauseHasPendingPayment() {
        showError(
            MibevelError(getString(R.string.fragment_pompeia_card_payment_selection_error_select_without_selected_parent))
        )
    }

    private fun createLayoutManager() = object : LinearLayoutManager(context) {
        override fun canScrollVertically(): Boolean = false
    }

    private fun onClickNextButton() {
        nextStep()
    }

    companion object {
        fun newInstance() = PompeiaCardPaymentSelectionFragment()
    }

    /**
     * Toggles from either list come here and go straight to the presenter, with no checks in the
     * fragment.
     */
    override fun onChangeSelection(installment: DTOCardExtractInstallment, checked: Boolean) {
        presenter.changeSelection(installment, checked)
    }

    /**
     * The sort key is the '/'-separated parts of dueDate in reverse order, compared as strings:
     * "1/2/3" gives "321" and "2/1/3" gives "312", so the last part ranks first. A null dueDate
     * becomes "" and sorts first.
     */
    private fun List<DTOCardExtractInstallment>.flattenExtract(): MutableList<DTOCardExtractInstallment> {
        return sortedBy { it.dueDate?.split('/')?.reversed()?.joinToString("") ?: "" }
            .toMutableList()
    }

    // Keeps only the extracts whose installment list is not empty
    class GroupValues(val extracts: MutableList<CardPersonExtractViewModel> = ArrayList()) {
        /**
         * There is no duplicate check, so calling add twice with the same model and non-empty
         * items stores that model twice.
         */
        fun add(model: CardPersonExtractViewModel, items: List<DTOCardExtractInstallment>) {
            if (items.isEmpty()) return
            extracts.add(model)
        }
    }
}
