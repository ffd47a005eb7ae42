/*
 * Drives a card summary screen by loading a credit limit, extracts and payments for the selected
 * person, or for the whole account when no person is selected. init reads the logged client,
 * chooses the starting person and starts the first load, so it must run before any other call that
 * reads client. Each load starts three requests in parallel and counts their answers, closing the
 * loading dialog after the third. A generation number captured by every callback makes answers
 * from an earlier load be ignored once a reload or person change has started a newer one.
 */
package br.com.mibevel.store.lojaspompeia.card.presentation.summary

import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.utils.ServiceObserver
import br.com.mibevel.store.lojaspompeia.card.manager.CardBetterManager
import br.com.mibevel.store.lojaspompeia.card.manager.CardManager
import br.com.mibevel.store.lojaspompeia.card.model.CardPersonExtractViewModel
import br.com.mibevel.store.lojaspompeia.card.model.CardPersonPaymentViewModel
import br.com.mibevel.store.lojaspompeia.card.model.dto.DTOCardCreditLimit
import br.com.mibevel.store.lojaspompeia.card.model.dto.DTOCardPayment
import br.com.mibevel.store.lojaspompeia.card.model.dto.DTOCardPerson
import br.com.mibevel.store.lojaspompeia.card.model.dto.DTOClientDetails
import com.google.gson.reflect.TypeToken

class PompeiaCardSummaryPresenter(val view: PompeiaCardSummaryContract.View) : PompeiaCardSummaryContract.Presenter {
	private lateinit var client: DTOClientDetails
	/**
	 * Null means the whole account, so extracts and payments are fetched for all persons.
	 */
	private var selectedPerson: DTOCardPerson? = null
	/**
	 * Counts answers from the current load, errors included, so it reaches 3 once all three
	 * requests have replied.
	 */
	private var loadedStep: Int = 0
	/**
	 * Bumped by every load; a callback whose captured value differs belongs to an outdated load
	 * and does nothing.
	 */
	private var loadGeneration: Int = 0

	private var actualPaymentList: List<CardPersonPaymentViewModel>? = null
	private var actualExtractList: List<CardPersonExtractViewModel>? = null

	override fun init() {
		val client = CardBetterManager.getInstance().getLoggedClient() ?: return view.closeDueNotLogged()
		this.client = client

		// A dependent or a holder without dependents sees only themselves; a holder with
		// dependents starts on the whole account.
		selectedPerson = if (client.isDependent) {
			client
		} else if (client.dependents.isNullOrEmpty()) {
			client
		} else {
			null
		}

		// A null dependents list counts as empty, so the button is shown only to a holder with at
		// least one dependent.
		view.showChangePersonButton(client.dependents?.isNotEmpty() == true && !client.isDependent)
		loadValues()
	}

	override fun reload() {
		loadValues()
	}

	override fun onClickChangePerson() {
		val linearPerson = CardBetterManager.getInstance().getLinearClientPerson(client)

		// With no selected person both ids are compared to null, so the index is -1 unless some
		// entry has both ids null.
		val selectedIdx = linearPerson.indexOfFirst {
			it.clientId == selectedPerson?.clientId && it.dependentId == selectedPerson?.dependentId
		}

		view.openChangePersonDialog(linearPerson, selectedIdx)
	}

	override fun onClickPayInstallments() {
		// Does nothing when extracts have not loaded or the last extract request failed.
		actualExtractList?.let {
			view.openPayInstallments(it)
		}
	}

	override fun onSelectExtract() {
		// Tab switches are ignored until all three requests of the current load have answered.
		if (!isFullLoaded()) {
			return
		}

		view.showExtract(actualExtractList)
	}

	override fun onSelectPayments() {
		if (!isFullLoaded()) {
			return
		}

		view.showPayments(actualPaymentList)
	}

	override fun selectPerson(person: DTOCardPerson?) {
		selectedPerson = person
		loadValues()
	}

	private fun loadValues() {
		// Resets the answer count and invalidates callbacks of any load still in flight.
		loadedStep = 0
		loadGeneration++
		val generation = loadGeneration
		val person = selectedPerson

		view.showLoadingDialog()

		view.showSelectedPerson(person)

		// A dependent is looked up by dependentId; a holder or the whole account by the person's
		// clientId, falling back to the logged client's.
		val personId = if (person != null && person.isDependent) {
			person.dependentId ?: ""
		} else {
			person?.clientId ?: client.clientId ?: ""
		}

		CardManager.getInstance().getCreditLimit(personId, person == null || !person.isDependent, object : ServiceObserver<DTOCardCreditLimit>(DTOCardCreditLimit::class.java) {
			override fun onSuccess(data: DTOCardCreditLimit) {
				if (generation != loadGeneration) return
				dismissLoadingWhenComplete()
				view.showCreditLimit(data.limit, data.used, data.available)
			}

			override fun onError(e: MibevelError) {
				if (generation != loadGeneration) return
				dismissLoadingWhenComplete()
				view.showError(e)
			}
		})

		val paymentType = object : TypeToken<List<CardPersonPaymentViewModel>>() {}.type
		// Built once so the all-persons and single-person branches share the same payment
		// handling.
		val paymentObserver = object : ServiceObserver<List<CardPersonPaymentViewModel>>(paymentType) {
			override fun onSuccess(data: List<CardPersonPaymentViewModel>) {
				if (generation != loadGeneration) return
				dismissLoadingWhenComplete()

				actualPaymentList = data
				// Takes the first pending payment of each person; the alert shows when any person
				// has one.
				val pendingPaid = data.mapNotNull { personPayment ->
					personPayment.payment.firstOrNull { it.status == DTOCardPayment.Status.PENDING }
				}

				view.showPendingPaymentAlert(pendingPaid.isNotEmpty())

				view.showPayments(actualPaymentList)
			}

			override fun onError(e: MibevelError) {
				if (generation != loadGeneration) return
				dismissLoadingWhenComplete()
				// Cleared so the view stops showing payments from an earlier load.
				actualPaymentList = null
				view.showPayments(actualPaymentList)
				view.showError(e)
			}
		}
		if (person == null) {
			val extractType = object : TypeToken<List<CardPersonExtractViewModel>>() {}.type
			CardBetterManager.getInstance().getAllExtracts(object : ServiceObserver<List<CardPersonExtractViewModel>>(extractType) {
				override fun onSuccess(data: List<CardPersonExtractViewModel>) {
					if (generation != loadGeneration) return
					dismissLoadingWhenComplete()
					actualExtractList = data

					view.showExtract(actualExtractList)
					// Enabled when any person has late or upcoming extract entries.
					view.setPaymentButtonEnabled(data.any { it.lateExtract.isNotEmpty() || it.nextExtract.isNotEmpty() })
				}

				override fun onError(e: MibevelError) {
					if (generation != loadGeneration) return
					dismissLoadingWhenComplete()
					actualExtractList = null
					view.showExtract(actualExtractList)
					view.setPaymentButtonEnabled(false)
					view.showError(e)
				}
			})

			CardBetterManager.getInstance().getAllPayments(paymentObserver)
		} else {
			CardBetterManager.getInstance().getExtract(person, object : ServiceObserver<CardPersonExtractViewModel>(CardPersonExtractViewModel::class.java) {
				override fun onSuccess(data: CardPersonExtractViewModel) {
					if (generation != loadGeneration) return
					dismissLoadingWhenComplete()
					// Wrapped in a one-element list so the view and onClickPayInstallments get the
					// same shape as the all-persons case.
					actualExtractList = listOf(data)
					view.showExtract(actualExtractList)
					view.setPaymentButtonEnabled(data.lateExtract.isNotEmpty() || data.nextExtract.isNotEmpty())
				}

				override fun onError(e: MibevelError) {
					if (generation != loadGeneration) return
					dismissLoadingWhenComplete()
					actualExtractList = null
					view.showExtract(actualExtractList)
					view.setPaymentButtonEnabled(false)
					view.showError(e)
				}
			})

			CardBetterManager.getInstance().getPayments(person, paymentObserver)
		}
	}

	/**
	 * Called by every callback, successful or not, so a failed request still counts toward the
	 * three answers; for example limit ok, extract error, payments ok gives 3 and closes the
	 * dialog.
	 */
	fun dismissLoadingWhenComplete() {
		loadedStep++
		if (isFullLoaded()) {
			view.dismissLoadingDialog()
		}
	}

	// Credit limit, extracts and payments have all answered
	private fun isFullLoaded(): Boolean {
		return loadedStep >= 3
	}
}
