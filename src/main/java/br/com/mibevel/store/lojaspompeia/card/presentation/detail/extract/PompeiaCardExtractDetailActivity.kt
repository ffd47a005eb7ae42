/*
 * Shows the details of one card statement installment, which arrives as a JSON string extra under
 * EXTRA_EXTRACT. The JSON is parsed with Gson, and the activity closes itself if parsing fails or
 * yields null. The amounts are formatted with PriceFormatter. The holder's name comes from the
 * logged client's people list.
 */
package br.com.mibevel.store.lojaspompeia.card.presentation.detail.extract

import android.os.Bundle
import android.widget.TextView

import br.com.mibevel.store.R
import br.com.mibevel.store.lojaspompeia.card.manager.CardBetterManager
import br.com.mibevel.store.lojaspompeia.card.model.dto.DTOCardExtractInstallment
import br.com.mibevel.store.lojaspompeia.card.model.dto.DTOCardPerson
import br.com.mibevel.utils.ui.MibevelBaseActivity
import br.com.mibevel.utils.ui.formatter.PriceFormatter

import com.google.gson.Gson

class PompeiaCardExtractDetailActivity : MibevelBaseActivity() {
    companion object {
        /**
         * This is the intent extra key. Its value must be a JSON-serialized
         * DTOCardExtractInstallment.
         */
        const val EXTRA_EXTRACT = "ExtraExtract"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pompeia_card_extract_detail)

        setDisplayHomeAsUpEnabled(true)
        setTitle(R.string.activity_pompeia_card_extract_detail_title)

        // load extract from intent
        var extract: DTOCardExtractInstallment? = try {
            // A missing extra becomes an empty string, for which Gson returns null, and that leads
            // to finish below.
            val extractExtra = intent.getStringExtra(EXTRA_EXTRACT) ?: ""

            Gson().fromJson(extractExtra, DTOCardExtractInstallment::class.java)
        } catch (ex: Exception) {
            // Malformed JSON throws inside fromJson. The exception is turned into null here, so
            // the screen closes instead of crashing.
            null
        }

        if (extract == null) {
            finish()
            // Returning right after finish stops every label below from being filled with a null
            // extract.
            return
        }

        // views
        val cardNumberTV = this.findViewById<TextView>(R.id.pompeia_card_extract_detail_card_value)
        val installmentTV = this.findViewById<TextView>(R.id.pompeia_card_extract_detail_installment_value)
        val storeTV = this.findViewById<TextView>(R.id.pompeia_card_extract_detail_store_value)
        val discountTV = this.findViewById<TextView>(R.id.pompeia_card_extract_detail_discount_value)
        val dateTV = this.findViewById<TextView>(R.id.pompeia_card_extract_detail_validate_value)
        val totalTV = this.findViewById<TextView>(R.id.pompeia_card_extract_detail_total_value)
        val lateCountTV = this.findViewById<TextView>(R.id.pompeia_card_extract_detail_late_days_value)
        val userNameTV = this.findViewById<TextView>(R.id.pompeia_card_extract_detail_card_cl_title_client_name)

        //format data - card
        cardNumberTV.text = extract!!.paymentCardNumber.toString()
        installmentTV.text = PriceFormatter.format(extract!!.value)
        // The store number is placed into a format string resource rather than shown bare.
        storeTV.text = getString(R.string.activity_pompeia_card_extract_detail_store_name, extract!!.storeNumber)
        discountTV.text = PriceFormatter.format(extract!!.interestAndDiscount)
        // The due date is shown exactly as it arrived in the JSON, with no date formatting.
        dateTV.text = extract!!.dueDate
        totalTV.text = PriceFormatter.format(extract!!.total)
        lateCountTV.text = extract!!.lateDays.toString()

        // client data
        val loggedClient = CardBetterManager.getInstance().getLoggedClient()
        // Without a logged client the name label keeps whatever text the layout gives it.
        if (loggedClient != null) {
            val cardPeopleLinear = CardBetterManager.getInstance().getLinearClientPerson(loggedClient)
            // match by dependent id first, then fall back to client id
            var name : String? = cardPeopleLinear.filter { it.dependentId == extract!!.dependentId }.firstOrNull()?.name
            if(name != null){
                userNameTV.text = name
            }else{
                name = cardPeopleLinear.filter { it.clientId == extract!!.clientId }.firstOrNull()?.name
                // If neither the dependent id nor the client id matches, the label is cleared to
                // an empty string.
                userNameTV.text = name ?: ""
            }
        }
    }
}
