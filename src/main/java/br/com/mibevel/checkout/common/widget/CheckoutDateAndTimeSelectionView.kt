/*
 * Shows one freight's delivery windows as radio buttons and reports the chosen window to a
 * listener. setFreight fills the group and must run before anything shows. setListener may come
 * before or after it, because the change handler reads the field only when a button is checked.
 * isValid and showInvalidDialog let the screen stop checkout while a freight with windows has none
 * selected.
 */
package br.com.mibevel.checkout.common.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import br.com.mibevel.base.R
import br.com.mibevel.provider.model.DeliveryWindow
import br.com.mibevel.provider.model.Freight
import br.com.mibevel.utils.ui.dialog.MibevelDialog
import br.com.mibevel.utils.ui.formatter.FreightFormatter

/**
 * The delivery windows of a freight, each its day and hours, to choose one.
 */
class CheckoutDateAndTimeSelectionView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : LinearLayout(context, attrs, defStyle) {

    private var listener: Listener? = null
    private var freight: Freight? = null
    /**
     * Lazy, so the lookup runs on first use, after the init block has inflated the layout that
     * holds the group.
     */
    private val windows: RadioGroup by lazy { findViewById<RadioGroup>(R.id.checkout_date_and_time_windows) }

    init {
        inflate(context, R.layout.widget_checkout_date_and_time_selection, this)
        orientation = VERTICAL
    }

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    fun setFreight(freight: Freight) {
        this.freight = freight
        // The change handler is detached while buttons are rebuilt, so pre-checking the current
        // selection during addView is not reported to the listener as a new choice.
        windows.setOnCheckedChangeListener(null)
        windows.removeAllViews()
        freight.availableDeliveryWindows.orEmpty().forEach { window ->
            windows.addView(RadioButton(context).apply {
                id = generateViewId()
                text = FreightFormatter.formatFreightDelivery(context, freight, window)
                // A window is checked when both its start and end dates match the freight's
                // selected window. With no selection, no window is checked, unless a window has
                // both dates null.
                isChecked = window.startDate == freight.selectedDeliveryWindows?.startDate && window.endDate == freight.selectedDeliveryWindows?.endDate
            })
        }
        windows.setOnCheckedChangeListener { group, checkedId ->
            val position = group.indexOfChild(group.findViewById(checkedId))
            // A button's index matches its window's position, since buttons are added in list
            // order. getOrNull guards against a freight whose window list changed since.
            freight.availableDeliveryWindows?.getOrNull(position)?.let { listener?.onDeliveryWindowSelected(it) }
        }
    }

    /**
     * A freight with delivery windows needs one chosen.
     */
    fun isValid(): Boolean {
        // With no freight set yet there is nothing to choose, so the view counts as valid.
        val freight = freight ?: return true
        return freight.availableDeliveryWindows.isNullOrEmpty() || freight.selectedDeliveryWindows != null
    }

    fun showInvalidDialog() {
        MibevelDialog(context, MibevelDialog.Type.ERROR).apply {
            setTitle(R.string.title_oops)
            setDescription(R.string.dialog_checkout_address_unselected_delivery_window_error)
            show()
        }
    }

    interface Listener {
        fun onDeliveryWindowSelected(window: DeliveryWindow)
    }
}
