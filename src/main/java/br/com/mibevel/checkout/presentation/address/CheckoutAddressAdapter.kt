/*
 * Shows one swipeable page per client address in a ViewPager. The caller sets `addresses` and
 * `selected`. Each page is built on demand from its position, and the selected position gets a
 * highlight background. A tap on a page passes its address to `listener`, and when
 * `disableEditAddress` is set the edit icon is hidden. Pages are added to and removed from the
 * container by the adapter itself.
 */
package br.com.mibevel.checkout.presentation.address

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.PagerAdapter
import br.com.mibevel.base.R
import br.com.mibevel.provider.model.ClientAddress
import br.com.mibevel.utils.ui.extensions.gone

class CheckoutAddressAdapter(
        var listener: CheckoutAddressAdapter.Listener? = null,
        var disableEditAddress: Boolean = false,
) : PagerAdapter() {

    var addresses: List<ClientAddress> = emptyList()
    /**
     * Index into `addresses` of the page to highlight. The default -1 matches no position, so no
     * page is highlighted.
     */
    var selected = -1

    override fun getCount(): Int {
        return this.addresses.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = LayoutInflater.from(container.context)
            .inflate(R.layout.adapter_checkout_address, container, false)

        val address = this.addresses[position]

        view.findViewById<TextView>(R.id.checkout_address_adapter_title).text = address.stringAddress

        // Only the selected page has its background replaced. Every other page keeps the layout's
        // own background.
        if (position == selected) {
            view.findViewById<View>(R.id.checkout_address_adapter_container)
                .background = ContextCompat.getDrawable(view.context, R.drawable.checkout_selected_address_background)
        }

        view.setOnClickListener { listener?.onClickAddress(address) }

        if (disableEditAddress) {
            view.findViewById<View>(R.id.checkout_address_adapter_edit_icon).gone()
        }
        // The adapter must attach the page to the container itself. The returned view is also the
        // key object that `isViewFromObject` and `destroyItem` later receive.
        container.addView(view)

        return view
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        // A plain equality check is enough, because `instantiateItem` returns the page view itself
        // as its key.
        return view == `object`
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    interface Listener {
        fun onClickAddress(address: ClientAddress)
    }
}
