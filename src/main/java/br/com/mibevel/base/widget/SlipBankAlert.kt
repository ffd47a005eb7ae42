/*
 * Shows a fixed alert whose text is read from store configuration when the view is constructed, so
 * later configuration changes do not update an existing instance.
 */
package br.com.mibevel.base.widget

import android.content.Context
import android.text.Html
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import br.com.mibevel.base.R
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.service.singleton.StoreConfig

class SlipBankAlert @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0): LinearLayout(context, attrs, defStyleAttr) {

    init {
        // Inflating with this view as root attaches the layout and returns this view, so the
        // lookup finds the text view. The configured text is parsed as HTML so its markup shows
        // styled.
        View.inflate(context, R.layout.container_checkout_address_alert_slip_bank, this).apply {
            findViewById<TextView>(R.id.container_checkout_address_slip_bank_text).text =
                Html.fromHtml(StoreConfig.getString(ConfigurationEnum.bankSlipLessTwoDaysInformer))
        }
    }
}
