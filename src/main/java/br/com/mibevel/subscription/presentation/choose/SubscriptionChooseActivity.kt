/*
 * Shows a list of string choices as radio buttons and returns the chosen subscription to the
 * caller. The presenter fills the list through setOptionsList. The apply button passes the checked
 * index back to the presenter, and the presenter then calls onSelectComplete, which puts the
 * subscription as JSON in the result and finishes. Subclasses supply the presenter and can reuse
 * the exposed title, button and container views.
 */
package br.com.mibevel.subscription.presentation.choose

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import br.com.mibevel.subscription.R
import br.com.mibevel.subscription.models.dto.DTOSubscriptionGroup
import br.com.mibevel.utils.ui.MibevelBaseActivity
import br.com.mibevel.utils.ui.UIColor
import br.com.mibevel.utils.ui.extensions.putJsonExtra
import br.com.mibevel.utils.ui.widget.MibevelButton

open class SubscriptionChooseActivity : MibevelBaseActivity(), SubscriptionChooseContract.View {

    companion object {
        const val SUBSCRIPTION_EXTRA = "SubscriptionExtra"
    }

    /**
     * Never assigned here, so a subclass must set it before the apply button can be clicked,
     * because onApplyClick reads it.
     */
    protected open lateinit var presenter: SubscriptionChooseContract.Presenter

    private val options: RadioGroup by lazy { findViewById<RadioGroup>(R.id.choose_subscription_options)!! }
    protected val title: TextView by lazy { findViewById<TextView>(R.id.choose_subscription_title)!! }
    protected val applyButton: MibevelButton by lazy { findViewById<MibevelButton>(R.id.choose_subscription_apply)!! }
    protected val container: ViewGroup by lazy { findViewById<ViewGroup>(R.id.choose_subscription_container)!! }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_subscription_choose)
        setDisplayHomeAsUpEnabled(true)
        applyButton.setOnClickListener { onApplyClick() }
        // A checkedId of -1 means no button is checked, which keeps the button disabled.
        options.setOnCheckedChangeListener { _, checkedId ->
            setApplyButtonEnabled(checkedId != -1)
        }
        // Starts disabled because nothing is checked until setOptionsList runs.
        setApplyButtonEnabled(false)
    }

    override fun setOptionsList(list: List<String>, selected: Int) {
        options.removeAllViews()
        val inflater = LayoutInflater.from(context)
        list.forEachIndexed { i, it ->
            (inflater.inflate(R.layout.radio_subscription_option, options, false) as RadioButton).apply {
                // Each button's id is its list index, so checkedRadioButtonId is the position
                // handed to the presenter: for three options the ids are 0, 1 and 2.
                id = i
                text = it
                options.addView(this)
            }
        }
        // A selection outside the list, such as -1, is not checked, so the apply button stays
        // disabled until the user picks one.
        if (selected in 0 until list.size) {
            options.check(selected)
        }
    }

    override fun onSelectComplete(subscription: DTOSubscriptionGroup) {
        val intent = Intent()
        intent.putJsonExtra(SUBSCRIPTION_EXTRA, subscription)
        setResult(RESULT_OK, intent)
        finish()
    }

    private fun onApplyClick() {
        // Guards against a click when no option is checked.
        if (options.checkedRadioButtonId == -1) return
        presenter.onSelectOption(options.checkedRadioButtonId)
    }

    /**
     * The disabled state uses the custom disabled_item colour instead of the primary one.
     */
    private fun setApplyButtonEnabled(enabled: Boolean) {
        applyButton.isEnabled = enabled
        if (enabled) {
            applyButton.setColor(UIColor.PRIMARY)
        } else {
            applyButton.setColor(
                UIColor.CUSTOM,
                ContextCompat.getColor(context, R.color.disabled_item)
            )
        }
    }
}
