package br.com.mibevel.provider.model

import com.google.gson.annotations.SerializedName

/**
 * Items that are shipped together, the freights offered to them and the one selected. The items
 * the selected freight cannot deliver form subGroup, which needs a freight of its own.
 */
open class FreightByGroup {
    @SerializedName("Products")
    var products: List<CartItem> = listOf()

    @SerializedName("Available")
    var available: MutableList<Freight> = mutableListOf()

    @SerializedName("Selected")
    var selected: Freight? = null

    @SerializedName("SubGroup")
    var subGroup: FreightByGroup? = null

    /**
     * The items the selected freight delivers; empty with no selection.
     */
    val productsWithSelectedFreight: List<CartItem>
        get() {
            val id = selected?.id ?: return listOf()
            return products.filter { it.freightIds?.contains(id) == true }
        }

    /**
     * True when this group and every sub-group have a freight selected, with a delivery window
     * chosen where the freight has windows.
     */
    fun isSelectedValidRecursive(): Boolean {
        val freight = selected ?: return false
        if (!freight.availableDeliveryWindows.isNullOrEmpty() && freight.selectedDeliveryWindows == null)
            return false
        return subGroup?.isSelectedValidRecursive() ?: true
    }

    /**
     * Fills this group with items: the freights of the cart that deliver at least one of them, the
     * freight the items have selected, and a sub-group with the items that freight does not reach.
     */
    protected fun fill(items: List<CartItem>, freights: List<Freight>) {
        products = items
        available = freights.filter { freight -> items.any { it.freightIds?.contains(freight.id) == true } }
            .toMutableList()
        selected = available.firstOrNull { freight -> items.any { it.selectedFreightId == freight.id } }

        val id = selected?.id ?: return
        val rest = items.filter { it.freightIds?.contains(id) != true }
        if (rest.isNotEmpty()) {
            subGroup = FreightByGroup().also { it.fill(rest, freights) }
        }
    }
}
