package br.com.mibevel.utils.ui.formatter

import android.content.Context
import br.com.mibevel.provider.model.DeliveryWindow
import br.com.mibevel.provider.model.Freight
import br.com.mibevel.utils.ui.R

object FreightFormatter {

    private val ESTIMATE = Regex("(\\d+)\\s*(bd|d|h)")

    /**
     * The lowest and highest price: the freight's price plus the given window's, or plus the
     * cheapest and the dearest of its windows.
     */
    @JvmStatic
    fun getFreightPriceRange(freight: Freight, deliveryWindow: DeliveryWindow?): Pair<Float, Float> {
        val windowPrices = deliveryWindow?.let { listOf(it.price) } ?: freight.availableDeliveryWindows?.map { it.price }.orEmpty()
        return Pair(freight.price + (windowPrices.minOrNull() ?: 0f), freight.price + (windowPrices.maxOrNull() ?: 0f))
    }

    /**
     * The price ("Grátis" at zero), or "R$ 10,00 a R$ 20,00" for a range.
     */
    @JvmStatic
    fun formatFreightPriceForList(context: Context, freight: Freight, deliveryWindow: DeliveryWindow?): String {
        val (min, max) = getFreightPriceRange(freight, deliveryWindow)
        return if (min == max) PriceFormatter.formatWithFree(context, min)
        else context.getString(R.string.label_freight_price_range, PriceFormatter.format(min), PriceFormatter.format(max))
    }

    /**
     * When it arrives: the given window's day and hours, else the estimate in days, business days
     * or hours; "" without an estimate or for a zero one.
     */
    @JvmStatic
    @JvmOverloads
    fun formatFreightDelivery(context: Context, freight: Freight, deliveryWindow: DeliveryWindow? = null): String {
        val start = DateFormatter.parse(deliveryWindow?.startDate)
        val end = DateFormatter.parse(deliveryWindow?.endDate)
        if (start != null && end != null) {
            return context.getString(
                R.string.label_freight_delivery_window,
                DateFormatter.format(context, start, DateFormatter.Type.DATE_ONLY),
                DateFormatter.format(context, start, DateFormatter.Type.TIME_ONLY),
                DateFormatter.format(context, end, DateFormatter.Type.TIME_ONLY)
            )
        }

        val estimate = ESTIMATE.find(freight.shippingEstimate ?: "") ?: return ""
        val amount = estimate.groupValues[1].toInt()
        if (amount == 0) return ""
        val plural = when (estimate.groupValues[2]) {
            "bd" -> R.plurals.freight_business_days
            "d" -> R.plurals.freight_days
            else -> R.plurals.freight_hours
        }
        return context.resources.getQuantityString(plural, amount, amount)
    }
}
