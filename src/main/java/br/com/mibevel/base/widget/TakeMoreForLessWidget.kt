/*
 * Builds a widget that requests fixed-price tiers for a SKU as soon as it is constructed. When the
 * response arrives, only tiers requiring more than one unit whose end date is still in the future
 * are kept. A non-empty result fills a vertical list and can show a top separator; an empty result
 * hides the widget itself. The layout is inflated only once the response has arrived.
 */
package br.com.mibevel.base.widget

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import br.com.mibevel.base.R
import br.com.mibevel.provider.model.PricesFixedReturn
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.extensions.visible

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

@SuppressLint("ViewConstructor")
class TakeMoreForLessWidget (context: Context, id: String, private val showHideSeparator: Boolean): LinearLayout(context), TakeMoreForLessContract.View{

    init {
        // The presenter is created here and not stored; the request's callback is what keeps it
        // reachable.
        TakeMorForLessImpl(this).getPriceInfo(id)

    }

    override fun showPriceInfo(data: PricesFixedReturn) {

        // 'Z' is matched as literal text, so the formatter is set to parse dates in UTC.
        val formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'",Locale.getDefault())
        formatter.timeZone = TimeZone.getTimeZone("UTC")
        val currentDate = Calendar.getInstance().time
        // Each tier's end date is parsed as UTC and compared with now. A tier ending 2 hours from
        // now with minQuantity 3 is kept. Tiers with minQuantity 1, or whose end is already past,
        // are dropped.
        val dataPrev = data.filter { it.minQuantity > 1 && currentDate.before(formatter.parse(it.dateRange.to)) }

        // Inflating into this view returns this view itself, so view here is the widget.
        val view =    LayoutInflater.from(context)
            .inflate(R.layout.widget_take_more_for_less, this)

        val list = view.findViewById<RecyclerView>(R.id.prices_adapter)
        val topSeparator = view.findViewById<View>(R.id.top_separator)

        if (dataPrev.isNotEmpty()) {
            list.setHasFixedSize(true)
            list.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            list.adapter = ListPricesFixesAdapter(dataPrev)

            if(showHideSeparator) {
                topSeparator.visible()
            }

        }
        else
            view.gone()
    }
}
