/*
 * Runs a four-step payment flow (information, selection, debit card, confirm) in one fragment
 * container, and acts as the shared data source the step fragments read through
 * PompeiaCardPaymentContract.Data. The extracts arrive as JSON in the intent. The step, card,
 * selected ids and payment response are written to the saved-state bundle and read back in
 * onCreate. Each step change goes through setStep, which waits until onResume to swap the fragment
 * if the activity is not visible. Back returns to the previous step and only leaves the activity
 * from step 0.
 */
package br.com.mibevel.store.lojaspompeia.card.presentation.payment

import android.os.Bundle
import androidx.fragment.app.Fragment
import br.com.mibevel.provider.model.CreditCard
import br.com.mibevel.provider.model.Single
import br.com.mibevel.store.R
import br.com.mibevel.store.lojaspompeia.card.model.CardPersonExtractViewModel
import br.com.mibevel.store.lojaspompeia.card.model.dto.DTOResponseCreateOrderAndTransaction
import br.com.mibevel.store.lojaspompeia.card.presentation.payment.confirm.PompeiaCardPaymentConfirmFragment
import br.com.mibevel.store.lojaspompeia.card.presentation.payment.debit.PompeiaCardPaymentDebitCardFragment
import br.com.mibevel.store.lojaspompeia.card.presentation.payment.information.PompeiaCardPaymentInformationFragment
import br.com.mibevel.store.lojaspompeia.card.presentation.payment.selection.PompeiaCardPaymentSelectionFragment
import br.com.mibevel.utils.ui.MibevelBaseActivity
import br.com.mibevel.utils.ui.extensions.putJson
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class PompeiaCardPaymentActivity : MibevelBaseActivity(), PompeiaCardPaymentContract.Data {

    /**
     * Set when setStep runs while the activity is hidden; onResume then applies actualStep.
     */
    private var hasPostponedFragmentUpdate = false
    /**
     * Valid values are 0 to 3. onBackPressed can leave it at -1 just before the activity goes
     * back.
     */
    private var actualStep = 0
    /**
     * This is not written to saved state; onCreate reads it from the intent again each time.
     */
    var hasPendingPayments = false
    private var mExtracts: List<CardPersonExtractViewModel> = listOf()
    /**
     * getSelectedExtracts returns this same list, so fragments see and share changes to it. After
     * a restore it is refilled with addAll.
     */
    private val selected: MutableList<String> = mutableListOf()
    private var card = CreditCard()
    /**
     * A single holder that is shared with the fragments; it keeps the response across steps and
     * across a state restore.
     */
    private val singleCreatePaymentResponse: Single<DTOResponseCreateOrderAndTransaction> = Single()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pompeia_card_payment)
        setDisplayHomeAsUpEnabled(true)
        title = " "

        // A missing extra becomes an empty string, and Gson returns null for empty input.
        // Malformed JSON is caught, so either case ends in the finish below.
        val extracts = try {
            Gson().fromJson<List<CardPersonExtractViewModel>>(
                intent.getStringExtra(EXTRA_EXTRACTS) ?: "",
                object : TypeToken<List<CardPersonExtractViewModel>>() {}.type)
        } catch (e: Exception) {
            null
        }

        // Closes before any other state is set up, so the fragments never run without extracts,
        // including when the list is empty.
        if (extracts.isNullOrEmpty()) {
            finish()
            return
        }

        mExtracts = extracts!!
        hasPendingPayments = intent.getBooleanExtra(EXTRA_HAS_PENDING_PAYMENTS, false)

        if (savedInstanceState != null) {
            // If the card cannot be restored, the default empty CreditCard stays in place.
            val savedCard = try {
                Gson().fromJson<CreditCard>(
                    savedInstanceState.getString(EXTRA_CURRENT_CARD) ?: "",
                    CreditCard::class.java)
            } catch (e: Exception) {
                null
            }
            if (savedCard != null) {
                card = savedCard
            }
        }

        if (savedInstanceState != null) {
            val savedSelection = savedInstanceState.getStringArray(EXTRA_CURRENT_SELECTED)
            if (savedSelection != null) {
                selected.addAll(savedSelection)
            }
        }

        // The holder is set to null on a fresh start, or when the saved JSON is missing or cannot
        // be parsed.
        singleCreatePaymentResponse.set(
            if (savedInstanceState != null) {
                try {
                    Gson().fromJson<DTOResponseCreateOrderAndTransaction>(
                        savedInstanceState.getString(EXTRA_CURRENT_PAYMENT) ?: "",
                        DTOResponseCreateOrderAndTransaction::class.java)
                } catch (e: Exception) {
                    null
                }
            } else {
                null
            })

        setStep(
            if (savedInstanceState != null) {
                // getInt gives 0 if the key is missing, so the flow starts over at the information
                // step.
                savedInstanceState.getInt(EXTRA_CURRENT_STEP)
            } else {
                0
            })
    }

    override fun onResume() {
        super.onResume()
        if (hasPostponedFragmentUpdate) {
            // Cleared before setStep runs, so setStep can set it again if the activity is somehow
            // still not visible.
            hasPostponedFragmentUpdate = false
            setStep(actualStep)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt(EXTRA_CURRENT_STEP, actualStep)
        outState.putJson(EXTRA_CURRENT_CARD, card)
        outState.putJson(EXTRA_CURRENT_PAYMENT, singleCreatePaymentResponse.get())
        // Written before super is called, so all four values are in the bundle the system stores.
        outState.putStringArray(EXTRA_CURRENT_SELECTED, selected.toTypedArray())
        super.onSaveInstanceState(outState)
    }

    private fun setStep(step: Int) {
        actualStep = step

        // The fragment is swapped in onResume once the activity is visible again
        if (!isVisible) {
            hasPostponedFragmentUpdate = true
            return
        }

        when (step) {

            0 -> {
                setContentFragment(PompeiaCardPaymentInformationFragment.newInstance())
            }

            1 -> {
                setContentFragment(PompeiaCardPaymentSelectionFragment.newInstance())
            }

            2 -> {
                setContentFragment(PompeiaCardPaymentDebitCardFragment.newInstance())
            }

            3 -> {
                setContentFragment(PompeiaCardPaymentConfirmFragment.newInstance())
            }

            else -> {
                // Any step outside 0 to 3 throws, so callers of nextStep must not move past the
                // confirm step.
                throw RuntimeException("Can not set step $step")
            }
        }

    }

    fun nextStep() {
        // The counter is raised first and then passed to setStep, which stores the same value
        // again.
        actualStep++
        setStep(actualStep)
    }

    override fun onBackPressed() {
        // For example, at step 2 this moves to 1 and shows the selection step. At step 0 it
        // becomes -1 and the normal back behaviour closes the activity.
        actualStep--
        if (actualStep >= 0) {
            setStep(actualStep)
        } else {
            super.onBackPressed()
        }
    }

    private fun setContentFragment(fragment: Fragment) {
        supportFragmentManager.beginTransaction().run {
            // replace keeps only one step fragment in the container. The commit is not run
            // immediately.
            replace(R.id.pompeia_card_payment_fragment, fragment)
            commit()
        }
    }

    /**
     * These getters return the live objects, not copies, so changes a fragment makes are seen by
     * the other steps.
     */
    override fun getExtracts(): List<CardPersonExtractViewModel> = mExtracts
    override fun getSelectedExtracts(): List<String> = selected
    override fun getDebitCard(): CreditCard = card
    override fun getCreatePaymentResponse(): Single<DTOResponseCreateOrderAndTransaction> = singleCreatePaymentResponse

    companion object {
        /**
         * The two public keys are for the screen that launches this one. The private keys are used
         * only for saved instance state.
         */
        const val EXTRA_EXTRACTS = "ExtraExtracts"
        const val EXTRA_HAS_PENDING_PAYMENTS = "ExtraPendingPayments"
        private const val EXTRA_CURRENT_STEP = "ExtraCurrentStep"
        private const val EXTRA_CURRENT_CARD = "ExtraCurrentCard"
        private const val EXTRA_CURRENT_PAYMENT = "ExtraCurrentPayment"
        private const val EXTRA_CURRENT_SELECTED = "ExtraCurrentSelected"
    }
}
