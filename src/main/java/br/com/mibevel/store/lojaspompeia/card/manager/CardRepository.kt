/*
 * Wraps the card HTTP endpoints and keeps the logged-in card client as JSON in SharedPreferences.
 * The single-call methods build a URL from the base API address, run Service.get or Service.post,
 * and pass the raw response string or the error to a nullable ServiceObserver. login authenticates
 * and then stores the client, which getLoggedClient reads back. The aggregate methods need that
 * stored client, or they report error -5. After a fetch they split the result per person on an
 * AsyncTask thread and post the lists back through MainHandler.
 */
package br.com.mibevel.store.lojaspompeia.card.manager

import android.content.SharedPreferences
import android.os.AsyncTask
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.utils.ServiceObserver
import br.com.mibevel.service.MibevelApplication
import br.com.mibevel.service.Service
import br.com.mibevel.service.ServiceCallback
import br.com.mibevel.service.singleton.MibevelConfig
import br.com.mibevel.store.R
import br.com.mibevel.store.lojaspompeia.card.model.CardPersonExtractViewModel
import br.com.mibevel.store.lojaspompeia.card.model.CardPersonPaymentViewModel
import br.com.mibevel.store.lojaspompeia.card.model.dto.DTOCardCreditLimit
import br.com.mibevel.store.lojaspompeia.card.model.dto.DTOCardExtract
import br.com.mibevel.store.lojaspompeia.card.model.dto.DTOCardPayment
import br.com.mibevel.store.lojaspompeia.card.model.dto.DTOCardPerson
import br.com.mibevel.store.lojaspompeia.card.model.dto.DTOClientDetails
import br.com.mibevel.store.lojaspompeia.card.model.dto.DTORequestCardPayments
import br.com.mibevel.store.lojaspompeia.card.model.dto.DTORequestCreateOrderAndTransaction
import br.com.mibevel.store.lojaspompeia.card.model.dto.DTOResponseCardPayments
import br.com.mibevel.store.lojaspompeia.card.model.dto.DTOResponseCreateOrderAndTransaction
import br.com.mibevel.utils.ui.extensions.putJson
import br.com.mibevel.utils.ui.helper.MainHandler
import com.google.gson.Gson

class CardRepository : CardManager, CardBetterManager{

    /**
     * Read from the string resource on every call, so every endpoint uses the same base address.
     */
    private fun getBaseUrl(): String = MibevelApplication.getInstance().getString(R.string.MIBEVEL_NEW_API_URL)
    /**
     * Holds the stored client under KEY_LOGGED_CLIENT, written by saveLoggedClient and read by
     * getLoggedClient.
     */
    private fun getSharedPreference(): SharedPreferences = MibevelConfig.getInstance().getSharedPreferences(MibevelApplication.getInstance())

    override fun authenticateClient(document: String?, cardNumber: String?, callback: ServiceObserver<DTOClientDetails>?) {

        // The values are placed in the query as given, so a null document or cardNumber appears as
        // the text null.
        val url = "${getBaseUrl()}/card/authenticate/?cpf=$document&cardNumber=$cardNumber"

        // The callback is nullable, and when it is null the response or error is dropped.
        Service.get(url, object : ServiceCallback{
            override fun returnSuccess(stringReturn: String) {
                callback?.returnSuccess(stringReturn)
            }

            override fun returnError(error: MibevelError) {
                callback?.onError(error)
            }
        })

    }

    /**
     * Takes a plain client id. The person-based overload and getAllExtracts both call this method
     * and then group its result themselves.
     */
    override fun getExtract(clientId: String, callback: ServiceObserver<DTOCardExtract>?) {
        val url = "${getBaseUrl()}/card/extract?clientId=$clientId"

        Service.get(url, object : ServiceCallback{
            override fun returnSuccess(stringReturn: String) {
                callback?.returnSuccess(stringReturn)
            }

            override fun returnError(error: MibevelError) {
                callback?.onError(error)
            }
        })
    }

    override fun getCreditLimit(clientId: String, isClient: Boolean, callback: ServiceObserver<DTOCardCreditLimit>?) {
        // The Boolean goes into the query as the text true or false.
        val url = "${getBaseUrl()}/card/creditLimit?clientId=$clientId&isClient=$isClient"

        Service.get(url, object : ServiceCallback{
            override fun returnSuccess(stringReturn: String) {
                callback?.returnSuccess(stringReturn)
            }

            override fun returnError(error: MibevelError) {
                callback?.onError(error)
            }
        } )
    }

    override fun getPayments(request: DTORequestCardPayments, callback: ServiceObserver<DTOResponseCardPayments>?) {
        val url = "${getBaseUrl()}/card/payments"
        // The request DTO is serialized with Gson and sent as the POST body.
        val body = Gson().toJson(request)

        Service.post(url, body, object : ServiceCallback{
            override fun returnSuccess(stringReturn: String) {
                callback?.returnSuccess(stringReturn)
            }

            override fun returnError(error: MibevelError) {
                callback?.onError(error)
            }
        })
    }

    // The receipt URL is only built here; no request is made
    override fun getReceiptDownloadUrl(clientId: String, paymentId: String, callback: ServiceObserver<String>?) {
        // paymentId is sent as the paymentOrderId query parameter.
        val url = "${getBaseUrl()}/card/payments/get/receipt?clientId=$clientId&paymentOrderId=$paymentId"
        // onSuccess runs at once on the caller's thread, before this method returns.
        callback?.onSuccess(url)
    }

    override fun createPayment(request: DTORequestCreateOrderAndTransaction, callback: ServiceObserver<DTOResponseCreateOrderAndTransaction>?) {
        val url = "${getBaseUrl()}/card/payments/newprocess"
        val body = Gson().toJson(request)

        Service.post(url, body, object : ServiceCallback{
            override fun returnSuccess(stringReturn: String) {
                callback?.returnSuccess(stringReturn)
            }

            override fun returnError(error: MibevelError) {
                callback?.onError(error)
            }
        })
    }

    override fun finishPayment(paymentId: String, callback: ServiceObserver<DTOCardPayment>?) {
        // Uses the same paymentOrderId parameter as the receipt URL.
        val url = "${getBaseUrl()}/card/payments/processpayment?paymentOrderId=$paymentId"

        Service.get(url, object : ServiceCallback{
            override fun returnSuccess(stringReturn: String) {
                callback?.returnSuccess(stringReturn)
            }

            override fun returnError(error: MibevelError) {
                callback?.onError(error)
            }
        })
    }

    /**
     * The only caller of saveLoggedClient, and a successful login is the only way a client gets
     * stored.
     */
    override fun login(document: String, cardNumber: String, callback: ServiceObserver<DTOClientDetails>?) {
        authenticateClient(document, cardNumber, object : ServiceObserver<DTOClientDetails>(DTOClientDetails::class.java){
            override fun onSuccess(result: DTOClientDetails) {
                // The client is saved before the caller is notified, so getLoggedClient already
                // returns it inside the caller's onSuccess.
                saveLoggedClient(result)
                callback?.onSuccess(result)
            }

            override fun onError(error: MibevelError) {
                callback?.onError(error)
            }
        })
    }

    /**
     * Returns null in three cases: nothing is stored, the stored text fails to parse, or the
     * parsed client has a null or empty clientId. With no stored value, the default "{}" parses to
     * a client without a clientId, so the result is null.
     */
    override fun getLoggedClient(): DTOClientDetails? {
        return try {
            val responseString = getSharedPreference().getString(KEY_LOGGED_CLIENT, "{}") ?: "{}"
            Gson().fromJson(responseString, DTOClientDetails::class.java)
        } catch (e: Exception){
            null
        }?.run {
            if (this.clientId.isNullOrEmpty()) null else this
        }
    }

    /**
     * Lists the holder first, then the dependents. For a holder with two dependents the list has
     * three entries. For a client marked as a dependent, only its dependents list is returned,
     * which may be empty.
     */
    override fun getLinearClientPerson(client: DTOClientDetails): List<DTOCardPerson> {
        val linear = mutableListOf<DTOCardPerson>()
        if (!client.isDependent){
            linear.add(client)
        }

        client.dependents?.let {
            linear.addAll(it)
        }
        return linear
    }

    override fun getAllExtracts(callback: ServiceObserver<List<CardPersonExtractViewModel>>) {
        val client = getLoggedClient()

        if (client == null){
            // The error is posted rather than called directly, so the callback runs after this
            // method has returned.
            MainHandler().post {
                callback.onError(MibevelError(-5))
            }
            return
        }

        // getLoggedClient has already rejected null or empty ids, so the empty fallback only
        // satisfies the type.
        val clientId = client.clientId ?: ""

        getExtract(clientId, object : ServiceObserver<DTOCardExtract>(DTOCardExtract::class.java){
            override fun onSuccess(result: DTOCardExtract) {
                // Grouping runs off the main thread and the result is posted back. A person with
                // no group in the extract is skipped, so the list can be shorter than the people
                // list or empty.
                AsyncTask.execute {
                    val people = getLinearClientPerson(client)
                    val extract = mutableListOf<CardPersonExtractViewModel>()
                    people.forEach { person ->

                        getPersonExtract(person, result)?.let {
                            extract.add(it)
                        }
                    }
                    MainHandler().post {
                        callback.onSuccess(extract)
                    }
                }
            }

            override fun onError(error: MibevelError) {
                // Errors are forwarded directly, without the MainHandler hop used on success.
                callback.onError(error)
            }
        })
    }

    override fun getExtract(person: DTOCardPerson, callback: ServiceObserver<CardPersonExtractViewModel>) {
        // Queries by the person's clientId. For a dependent, getPersonExtract then looks up that
        // person's group by dependentId.
        getExtract(person.clientId ?: "", object : ServiceObserver<DTOCardExtract>(DTOCardExtract::class.java){
            override fun onSuccess(result: DTOCardExtract) {
                AsyncTask.execute {
                    val extract = getPersonExtract(person, result)
                    MainHandler().post {
                        if (extract == null){
                            // Error -1 means the person had no usable id or no group in the
                            // returned extract.
                            callback.onError(MibevelError(-1))
                        } else {
                            callback.onSuccess(extract)
                        }
                    }
                }
            }

            override fun onError(error: MibevelError) {
                callback.onError(error)
            }
        })
    }

    override fun getAllPayments(callback: ServiceObserver<List<CardPersonPaymentViewModel>>) {
        val client = getLoggedClient()

        if (client == null){
            MainHandler().post {
                callback.onError(MibevelError(-5))
            }
            return
        }

        val clientId = client.clientId ?: ""

        // No filter is given, so the request covers the whole client, and the result is split
        // across every person.
        val payments = DTORequestCardPayments(clientId)
        getPayments(payments, object : ServiceObserver<DTOResponseCardPayments>(DTOResponseCardPayments::class.java){
            override fun onSuccess(result: DTOResponseCardPayments) {
                AsyncTask.execute {
                    val people = getLinearClientPerson(client)
                    val paymentList = mutableListOf<CardPersonPaymentViewModel>()
                    people.forEach { person ->

                        getPersonPayment(person, result.payments ?: listOf())?.let {
                            paymentList.add(it)
                        }
                    }
                    MainHandler().post {
                        callback.onSuccess(paymentList)
                    }
                }
            }

            override fun onError(error: MibevelError) {
                callback.onError(error)
            }
        })

    }

    override fun getPayments(person: DTOCardPerson, callback: ServiceObserver<List<CardPersonPaymentViewModel>>) {

        // The logged client is needed only to build the people list used for grouping. The request
        // itself uses the person's own ids.
        val client = getLoggedClient()

        if (client == null){
            MainHandler().post {
                callback.onError(MibevelError(-5))
            }
            return
        }

        val clientId = person.clientId ?: ""
        // The filter passes isDependent and dependentId to the server. The reply is still grouped
        // over every person of the logged client, so only people whose payments came back get an
        // entry.
        val payments = DTORequestCardPayments(
                clientId,
                filter = DTORequestCardPayments.Filter(person.isDependent, person.dependentId)
        )

        getPayments(payments, object : ServiceObserver<DTOResponseCardPayments>(DTOResponseCardPayments::class.java){
            override fun onSuccess(result: DTOResponseCardPayments) {
                AsyncTask.execute {
                    val people = getLinearClientPerson(client)
                    val paymentList = mutableListOf<CardPersonPaymentViewModel>()
                    people.forEach { p ->

                        getPersonPayment(p, result.payments ?: listOf())?.let {
                            paymentList.add(it)
                        }
                    }
                    MainHandler().post {
                        callback.onSuccess(paymentList)
                    }
                }
            }

            override fun onError(error: MibevelError) {
                callback.onError(error)
            }
        })
    }

    /**
     * Passing null removes the stored client, after which getLoggedClient returns null.
     */
    private fun saveLoggedClient(client: DTOClientDetails?){

        // The edits are applied asynchronously to disk through apply, not commit.
        getSharedPreference().edit().apply {
            if (client == null){
                this.remove(KEY_LOGGED_CLIENT)
            } else {
                this.putJson(KEY_LOGGED_CLIENT, client)
            }
        }.apply()
    }

    private fun getPersonExtract(person: DTOCardPerson, extract: DTOCardExtract): CardPersonExtractViewModel?{
        // The group key is the dependentId for a dependent and the clientId otherwise. For
        // example, a holder with clientId A is looked up as groups[A]. If the chosen id is null,
        // the method returns null.
        val id = if (person.isDependent){
            person.dependentId
        } else {
            person.clientId
        } ?: return null

        // A missing group gives null. A group whose installments or next or late lists are absent
        // gets empty lists instead.
        return extract.groups?.get(id)?.let {
            CardPersonExtractViewModel(
                    person,
                    it.installments?.next ?: listOf(),
                    it.installments?.late ?: listOf()
            )
        }
    }

    private fun getPersonPayment(person: DTOCardPerson, payments: List<DTOCardPayment>): CardPersonPaymentViewModel?{
        // A payment matches only when both clientId and dependentId equal the person's. For
        // example, a person whose dependentId is null matches only payments with a null
        // dependentId for the same clientId.
        val personPayments = payments.filter {
            if (it.clientId != person.clientId) return@filter false

            return@filter it.dependentId == person.dependentId
        }

        // A person with no matching payments yields null, so the aggregate lists leave that person
        // out.
        if (personPayments.isNullOrEmpty()) return null

        return CardPersonPaymentViewModel(person, personPayments)
    }

    companion object {
        private const val KEY_LOGGED_CLIENT = "CardKeyLoggedClient"
        /**
         * A shared instance. The class keeps no fields of its own, and all stored state lives in
         * SharedPreferences.
         */
        val instance = CardRepository()
    }
}
