/*
 * Builds a dialog in onCreate from the postal code and freight groups it was given. The title
 * carries the postal code. The list gets one text row per available freight across all groups,
 * flattened in group order, and the close view dismisses the dialog. No state changes after
 * creation.
 */
package br.com.mibevel.cart.presentation.freight.simulation

import android.content.Context
import android.os.Bundle
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import br.com.mibevel.cart.R
import br.com.mibevel.provider.model.FreightByGroup
import br.com.mibevel.utils.ui.formatter.FreightFormatter

/**
 * Every freight simulated for a postal code, each with its price and delivery time.
 */
class FreightSimulationDialog(context: Context, private val postalCode: String, private val groups: List<FreightByGroup>) : AppCompatDialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_freight_simulation)
        // The dialog's window is stretched to full width, while its height follows the rows it
        // holds.
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        findViewById<TextView>(R.id.freight_simulation_title)?.text = context.getString(R.string.freight_simulation_title, postalCode)
        // The list container is required, so !! throws if the layout lacks it. The title and close
        // views are optional and skipped when absent.
        val list = findViewById<LinearLayout>(R.id.freight_simulation_list)!!
        groups.flatMap { it.available }.forEach { freight ->
            list.addView(TextView(context).apply {
                // The price and delivery text are both formatted against the freight's selected
                // delivery window, so a freight with no selected window is formatted with null.
                text = context.getString(R.string.freight_simulation_row, freight.description,
                    FreightFormatter.formatFreightPriceForList(context, freight, freight.selectedDeliveryWindows),
                    FreightFormatter.formatFreightDelivery(context, freight, freight.selectedDeliveryWindows))
            })
        }
        findViewById<TextView>(R.id.freight_simulation_close)?.setOnClickListener { dismiss() }
    }
}
