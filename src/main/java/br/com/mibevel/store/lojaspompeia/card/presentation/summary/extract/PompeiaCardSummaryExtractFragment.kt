/*
 * Builds the card summary extract screen from the `extracts` list by splitting each person's
 * installments into a late group (lateExtract) and a next group (nextExtract). onCreateView binds
 * two ExtractGroup view bundles and totals each group with GroupValues. It then shows a
 * placeholder when the list is null (error) or both groups are empty, and fills each non-empty
 * group through showGroup. Installment clicks from the adapters are forwarded to the host activity
 * when it implements Listener.
 */
package br.com.mibevel.store.lojaspompeia.card.presentation.summary.extract

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.mibevel.store.R
import br.com.mibevel.store.lojaspompeia.card.model.CardPersonExtractViewModel
import br.com.mibevel.store.lojaspompeia.card.model.dto.DTOCardExtractInstallment
import br.com.mibevel.store.lojaspompeia.card.presentation.summary.PompeiaCardSummaryActivity
import br.com.mibevel.utils.ui.MibevelBaseFragment
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.extensions.visible
import br.com.mibevel.utils.ui.formatter.PriceFormatter
import br.com.mibevel.utils.ui.widget.MibevelPlaceHolder

class PompeiaCardSummaryExtractFragment : MibevelBaseFragment(), PompeiaCardSummaryExtractAdapter.Listener {

    companion object {

        fun newInstance() = PompeiaCardSummaryExtractFragment()
    }

    //Listener
    private val listener
        get() = activity as? Listener

    /**
     * Read only once, in onCreateView, so it must be set before the view is created; later changes
     * are not shown until the view is rebuilt. Null is treated as a load failure and shows the
     * error placeholder.
     */
    var extracts: List<CardPersonExtractViewModel>? = null

    //Views
    private lateinit var oldExtract: ExtractGroup
    private lateinit var nextExtract: ExtractGroup
    private lateinit var pendingPaymentInformation: View

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_pompeia_card_summary_extract, container, false)

        //Bind views
        oldExtract = view.findViewById<View>(R.id.pompeia_card_summary_extract_old_content).let { contentView ->
            ExtractGroup(
                contentView,
                view.findViewById(R.id.pompeia_card_summary_extract_old_quantity),
                view.findViewById(R.id.pompeia_card_summary_extract_old_total),
                view.findViewById(R.id.pompeia_card_summary_extract_old_list),
                PompeiaCardSummaryExtractAdapterSimple(this)
            )
        }

        // Each group gets its own adapter instance, so the late and next lists hold separate
        // installment lists.
        nextExtract = view.findViewById<View>(R.id.pompeia_card_summary_extract_next_content).let { contentView ->
            ExtractGroup(
                contentView,
                view.findViewById(R.id.pompeia_card_summary_extract_next_quantity),
                view.findViewById(R.id.pompeia_card_summary_extract_next_total),
                view.findViewById(R.id.pompeia_card_summary_extract_next_list),
                PompeiaCardSummaryExtractAdapterSimple(this)
            )
        }

        pendingPaymentInformation = view.findViewById(R.id.pompeia_card_summary_extract_pending_payment_information)

        val placeHolder: MibevelPlaceHolder = view.findViewById(R.id.pompeia_card_summary_extract_place_holder)

        // The layout manager and adapter are attached here so that showGroup only has to replace
        // the adapter's installmentList.
        oldExtract.configureGroup()
        nextExtract.configureGroup()

        // Hidden by default and made visible again only in the error branch or when both groups
        // turn out empty.
        placeHolder.gone()

        // A local copy lets the mutable property be smart-cast to non-null in the else branch.
        val extracts = extracts
        if (extracts == null) {
            placeHolder.visible()
            nextExtract.container.gone()
            oldExtract.container.gone()
            placeHolder.setTitle(R.string.fragment_pompeia_card_summary_extract_error_title)
            placeHolder.setSubtitle(R.string.fragment_pompeia_card_summary_extract_error_description)
        } else {
            val oldExtractValues = GroupValues()
            val nextExtractValues = GroupValues()

            // Every person is offered to both groups, but GroupValues.add keeps a person only when
            // that list is non-empty, so a person can appear in one group, both or neither.
            extracts.forEach { person ->
                oldExtractValues.add(person, person.lateExtract)
                nextExtractValues.add(person, person.nextExtract)
            }

            // The pending-payment notice is suppressed whenever the empty placeholder is about to
            // be shown.
            checkPendingPayment(oldExtractValues.extracts.isEmpty() && nextExtractValues.extracts.isEmpty())

            if (oldExtractValues.extracts.isEmpty() && nextExtractValues.extracts.isEmpty()) {
                placeHolder.visible()
                placeHolder.setTitle(R.string.fragment_pompeia_card_summary_extract_empty_list_title)
                placeHolder.setSubtitle(R.string.fragment_pompeia_card_summary_extract_empty_list_description)
            }

            // The flatMap runs only over persons that add accepted, so the late installments of
            // people with none contribute nothing.
            if (oldExtractValues.extracts.isEmpty()) oldExtract.container.gone()
            else showGroup(oldExtract, oldExtractValues, oldExtractValues.extracts.flatMap { person ->
                person.lateExtract
            })

            if (nextExtractValues.extracts.isEmpty()) nextExtract.container.gone()
            else showGroup(nextExtract, nextExtractValues, nextExtractValues.extracts.flatMap { person ->
                person.nextExtract
            })
        }

        return view
    }

    /**
     * If the activity does not implement Listener, the safe cast yields null and the click is
     * ignored.
     */
    override fun onClickExtractInstallment(installment: DTOCardExtractInstallment) {
        listener?.onClickExtractInstallment(installment)
    }

////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Private methods
////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    private fun ExtractGroup.configureGroup() {
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = adapter
    }

    private fun showGroup(
        groupValues: ExtractGroup,
        values: GroupValues,
        items: List<DTOCardExtractInstallment>
    ) {
        groupValues.container.visible()
        // The sort key joins the date parts in reverse order. For example, "05/03/2024" becomes
        // "20240305", so plain string order follows year, then month, then day for zero-padded
        // dates. A null dueDate gives "", which sorts before every dated item.
        groupValues.adapter.installmentList = (items
            .sortedBy { installment ->
                //Order by due date with its parts reversed
                installment.dueDate?.split('/')?.reversed()?.joinToString("") ?: ""
            }
            .toMutableList())

        // values.quantity is passed twice: once to choose the plural form and once as the number
        // in the formatted text.
        groupValues.quantity.text =
            resources.getQuantityString(R.plurals.fragment_pompeia_card_summary_extract_N_installments, values.quantity, values.quantity)
        groupValues.totalPrice.text = PriceFormatter.format(values.totalPrice)
    }

    /**
     * The hard cast requires the host to be a PompeiaCardSummaryActivity; any other host makes
     * this cast fail with an exception.
     */
    private fun checkPendingPayment(showEmptyPlaceHolder: Boolean) {
        val activity = activity as PompeiaCardSummaryActivity
        if (activity.hasPending && !showEmptyPlaceHolder) {
            pendingPaymentInformation.visible()
        } else {
            pendingPaymentInformation.gone()
        }
    }

////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Helper classes
////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    private class ExtractGroup(
        val container: View,
        val quantity: TextView,
        val totalPrice: TextView,
        val list: RecyclerView,
        val adapter: PompeiaCardSummaryExtractAdapterSimple
    )

    /**
     * Accumulator for one group. It holds the persons with at least one installment in that group,
     * the count of those installments and the sum of their totals.
     */
    class GroupValues(
        val extracts: MutableList<CardPersonExtractViewModel> = mutableListOf(),
        var totalPrice: Float = 0f,
        var quantity: Int = 0
    ) {
        /**
         * Empty lists are skipped entirely, so quantity, totalPrice and extracts stay unchanged.
         * For example, adding installments with totals 10.5 and 20 gives quantity 2 and totalPrice
         * 30.5, and the person is appended once.
         */
        fun add(person: CardPersonExtractViewModel, extract: List<DTOCardExtractInstallment>) {
            if (extract.isNotEmpty()) {
                quantity += extract.size
                extract.forEach { totalPrice += it.total }
                extracts.add(person)
            }
        }
    }

////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Inner classes
////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    interface Listener {

        /**
         * Receives the installment the user tapped in either group's list.
         */
        fun onClickExtractInstallment(installment: DTOCardExtractInstallment)
    }
}
