/*
 * Fans out tracking event calls from the app to a list of back ends held by one singleton. On
 * first use the object fills that list: the Facebook and Firebase controllers are built directly,
 * then each of six named modules is asked for a controller through Controller, and only
 * controllers whose isEnabled() is true add the instance from create(). Every override then walks
 * apis in insertion order and calls the same method with the same arguments. reInit rebuilds the
 * shared list, and UTM values are stored here apart from the back ends.
 */
package br.com.mibevel.externalapis

import android.app.Activity
import android.content.Context
import br.com.mibevel.controller.Controller
import br.com.mibevel.controller.enumeration.ModuleName
import br.com.mibevel.externalapis.controller.FacebookEventController
import br.com.mibevel.externalapis.controller.FirebaseAnalyticsController
import br.com.mibevel.externalapis.interfaces.ExternalApisController
import br.com.mibevel.externalapis.interfaces.ExternalApisInterface
import br.com.mibevel.externalapis.models.ProductItem
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.CartItem
import br.com.mibevel.provider.model.ClientAddress
import br.com.mibevel.provider.model.ClientData
import br.com.mibevel.provider.model.Order
import br.com.mibevel.provider.model.Product
import br.com.mibevel.provider.model.Sku

/**
 * Subclassing ExternalApisInterface lets this object stand wherever a single back end is expected.
 * Each override only forwards, adding no filtering or change to the arguments.
 */
object ExternalApis : ExternalApisInterface() {

    /**
     * Backing list of active back ends, filled only by init() and emptied only by reInit(). Its
     * order decides the order in which back ends receive every event.
     */
    private val _apis = ArrayList<ExternalApisInterface>()

    /**
     * Returns the same ArrayList typed as a read-only List, not a copy. A caller holding this
     * reference therefore sees the contents change after reInit().
     */
    val apis: List<ExternalApisInterface>
        get() = _apis

    /**
     * Module names queried after the two built-in controllers, in this order. A name whose module
     * is absent, or whose factory returns something other than an ExternalApisController,
     * contributes nothing.
     */
    private val modules = arrayListOf(
        ModuleName.EXTERNAL_API_APPSFLYER,
        ModuleName.EXTERNAL_API_ADJUST,
        ModuleName.EXTERNAL_API_DITO,
        ModuleName.EXTERNAL_API_AIRSHIP,
        ModuleName.EXTERNAL_API_FIREBASE,
        ModuleName.EXTERNAL_API_ONESIGNAL
    )

    /**
     * Kotlin runs property initializers and init blocks in text order, so _apis and modules above
     * are already set when init() runs here. Moving this block above them would leave them null
     * during the first fill.
     */
    init {
        init()
    }

    /**
     * Builds the list in three stages: Facebook, Firebase, then the modules. Example: with
     * Facebook enabled, Firebase disabled and only one module present and enabled, apis ends as
     * [Facebook instance, that module's instance]. It appends and never clears, so calling it
     * twice without clearing would register every back end twice.
     */
    private fun init() {
        // The controller only acts as a factory: it decides with isEnabled() and produces the real
        // back end with create(), and the controller itself is not kept.
        FacebookEventController().run {
            if (isEnabled()) {
                _apis.add(create())
            }
        }

        FirebaseAnalyticsController().run {
            if (isEnabled()) {
                _apis.add(create())
            }
        }

        // Each module is handled on its own, so one missing module does not stop later ones from
        // being registered.
        modules.forEach {
            initFromModule(it)
        }
    }

    // Optional modules expose their controller through a named factory; missing modules yield null
    private fun initFromModule(it: ModuleName) {
        (Controller.getModuleInterface(it)?.createObject(
            "CreateExternalApisController",
            null
        ) as? ExternalApisController)
            ?.let { controller ->
                if (controller.isEnabled()) _apis.add(controller.create())
            }
    }

    /**
     * Asks the module factory again instead of reusing anything from init(). It returns an empty
     * list when the module is absent, when the factory result is not an ExternalApisController, or
     * when the controller is disabled.
     */
    private fun requirePermissionsFromModule(it: ModuleName): List<String> =
        (Controller.getModuleInterface(it)?.createObject(
            "CreateExternalApisController",
            null
        ) as? ExternalApisController)
            ?.let { controller ->
                if (controller.isEnabled()) controller.requirePermissions() else emptyList()
            } ?: emptyList()


    /**
     * Rebuilds the list from the current isEnabled() answers. It does not call initialize() on the
     * new instances, so a caller that needs them started must call initialize(context) afterwards.
     */
    fun reInit() {
        // Clearing first keeps the rebuild from appending duplicates of the back ends already
        // held.
        _apis.clear()
        init()
    }

    /**
     * Collects the permissions requested by every source into a new list on each call. It does not
     * read apis, so it gives the same sources whether or not the list has been built.
     */
    fun requirePermissions(): List<String> {
        val permissions = arrayListOf<String>()

        // The two built-in controllers are asked without an isEnabled() check. Permissions from
        // the modules below count only when their controller is enabled.
        permissions.addAll(FacebookEventController().requirePermissions())
        permissions.addAll(FirebaseAnalyticsController().requirePermissions())

        modules.forEach {
            permissions.addAll(requirePermissionsFromModule(it))
        }

        // Entries are appended in source order and duplicates are kept, so two sources asking for
        // the same permission give it twice in the result.
        return permissions
    }

    /**
     * initialize and dispose, like every forwarding override below, call the back ends one after
     * another with no catch. An exception thrown by one back end stops the call from reaching the
     * ones later in the list.
     */
    override fun initialize(context: Context) {
        apis.forEach { it.initialize(context) }
    }

    /**
     * Disposes the back ends but leaves them in apis, so later events are still forwarded to them
     * unless reInit() is called.
     */
    override fun dispose(context: Context) {
        apis.forEach { it.dispose(context) }
    }

    override fun sendScreen(activity: Activity, screenName: String) {
        apis.forEach { it.sendScreen(activity, screenName) }
    }

    override fun sendClickBanner(name: String) {
        apis.forEach { it.sendClickBanner(name) }
    }

    override fun sendCategoryClick(categoryName: String, parentCategoryName: String?) {
        apis.forEach { it.sendCategoryClick(categoryName, parentCategoryName) }
    }

    override fun sendOpenProduct(product: Product, origin: String?) {
        apis.forEach { it.sendOpenProduct(product, origin) }
    }

    /**
     * Overload taking full Product and Sku models. They are forwarded as they are, and each back
     * end takes its own fields from the models.
     */
    override fun sendAddProductToCart(
        product: Product,
        sku: Sku,
        quantity: Int,
        origin: String?,
        value: Float,
        items: List<ProductItem>
    ) {
        apis.forEach {
            it.sendAddProductToCart(
                product,
                sku,
                quantity,
                origin,
                value,
                items
            )
        }
    }

    /**
     * Overload for callers that have only loose product fields. It is forwarded to the same-named
     * overload on each back end, never converted into the model-based one above.
     */
    override fun sendAddProductToCart(
        name: String?,
        realID: String?,
        price: Float,
        category: String?,
        brand: String?,
        quantity: Int,
        origin: String?,
        value: Float,
        items: List<ProductItem>
    ) {
        apis.forEach { it.sendAddProductToCart(name, realID, price, category, brand, quantity, origin, value, items) }
    }

    override fun sendAddProductToList(product: Product, sku: Sku?, origin: String?) {
        apis.forEach { it.sendAddProductToList(product, sku, origin) }
    }

    override fun sendAddProductToFavorite(product: Product, sku: Sku?) {
        apis.forEach { it.sendAddProductToFavorite(product, sku) }
    }

    override fun sendShareProduct(product: Product, share: String) {
        apis.forEach { it.sendShareProduct(product, share) }
    }

    override fun sendShowCategoryList() {
        apis.forEach { it.sendShowCategoryList() }
    }

    override fun sendCleanCart() {
        apis.forEach { it.sendCleanCart() }
    }

    /**
     * productName and cartItems may be null and reach every back end as null. value is passed
     * unchanged, with no total computed here.
     */
    override fun sendRemoveProductFromCart(productName: String?, originAction: String, cartItems: List<CartItem>?, value: Float) {
        apis.forEach { it.sendRemoveProductFromCart(productName, originAction, cartItems, value) }
    }

    override fun sendRemoveProductsFromCart(quantity: Long) {
        apis.forEach { it.sendRemoveProductsFromCart(quantity) }
    }

    override fun sendIncreaseProductQuantity(name: String?, quantity: Int) {
        apis.forEach { it.sendIncreaseProductQuantity(name, quantity) }
    }

    override fun sendDecreaseProductQuantity(name: String?, quantity: Int) {
        apis.forEach { it.sendDecreaseProductQuantity(name, quantity) }
    }

    override fun sendStartCheckout(cart: Cart) {
        apis.forEach { it.sendStartCheckout(cart) }
    }

    override fun sendCalculateFreight(description: String?, freightId: String?, value: Float, items: List<ProductItem>) {
        apis.forEach { it.sendCalculateFreight(description, freightId, value, items) }
    }

    override fun sendAddCoupon(coupon: String) {
        apis.forEach { it.sendAddCoupon(coupon) }
    }

    override fun sendInsertExtendedWarranty(warranty: String) {
        apis.forEach { it.sendInsertExtendedWarranty(warranty) }
    }

    override fun sendInsertPackageForGift(
        packageName: String,
        id: String?,
        price: Float?
    ) {
        apis.forEach { it.sendInsertPackageForGift(packageName, id, price) }
    }

    override fun sendInsertGift(
        skuId: String?,
        sellerId: String?,
        productName: String?,
        skuName: String?
    ) {
        apis.forEach { it.sendInsertGift(skuId, sellerId, productName, skuName) }
    }

    override fun addEmployee(employeeCode: String) {
        apis.forEach { it.addEmployee(employeeCode) }
    }

    override fun sendAutocompleteClickForEmail(email: String) {
        apis.forEach { it.sendAutocompleteClickForEmail(email) }
    }

    override fun sendAddClient(client: ClientData) {
        apis.forEach { it.sendAddClient(client) }
    }


    override fun sendAddAddress(listClientAddress: List<ClientAddress>?) {
        apis.forEach { it.sendAddAddress(listClientAddress) }
    }

    override fun sendChangeAddress() {
        apis.forEach { it.sendChangeAddress() }
    }

    override fun sendEditAddress() {
        apis.forEach { it.sendEditAddress() }
    }

    override fun sendAddGiftCard(
        skuId: String?,
        sellerId: String?,
        productName: String?,
        skuName: String?,
        simpleAdd: Boolean?,
        textGift: String?
    ) {
        apis.forEach { it.sendAddGiftCard(skuId, sellerId, productName, skuName, simpleAdd, textGift) }
    }

    override fun addGiftCardCheckout(code: String?) {
        apis.forEach { it.addGiftCardCheckout(code) }
    }

    override fun sendRemoveGiftCard() {
        apis.forEach { it.sendRemoveGiftCard() }
    }

    override fun sendChangeCheckoutStep(stepName: String){
        apis.forEach { it.sendChangeCheckoutStep(stepName) }
    }

    /**
     * methodId and installment are nullable and forwarded as they are. items and value arrive
     * already built by the caller; nothing here derives them from a cart.
     */
    override fun sendSetPaymentMethod(
        payment: String?,
        value: Float,
        methodId: Int?,
        installment: Int?,
        items: List<ProductItem>
    ){
        apis.forEach { it.sendSetPaymentMethod(payment, value, methodId, installment, items) }
    }

    override fun sendChangeFreightType(newType: String){
        apis.forEach { it.sendChangeFreightType(newType) }
    }

    override fun sendChangeFreightDate(newDate: String){
        apis.forEach { it.sendChangeFreightDate(newDate) }
    }

    override fun sendChangeFreightHour(newHour: String) {
        apis.forEach { it.sendChangeFreightHour(newHour) }
    }

    override fun sendClickEditAddressInCheckoutResume() {
        apis.forEach { it.sendClickEditAddressInCheckoutResume() }
    }

    override fun sendClickEditPaymentInCheckoutResume() {
        apis.forEach { it.sendClickEditPaymentInCheckoutResume() }
    }

    override fun sendCheckoutFinished(order: Order) {
        apis.forEach { it.sendCheckoutFinished(order) }
    }

    override fun sendLoginWithFacebook() {
        apis.forEach { it.sendLoginWithFacebook() }
    }

    override fun sendLoginWithPIN() {
        apis.forEach { it.sendLoginWithPIN() }
    }

    override fun sendLoginWithEmail() {
        apis.forEach { it.sendLoginWithEmail() }
    }

    override fun sendRecoverPassword(type: String?) {
        apis.forEach { it.sendRecoverPassword(type) }
    }

    override fun sendCreateAccount(){
        apis.forEach { it.sendCreateAccount() }
    }

    override fun sendViewCart(products: List<CartItem>, value: Float) {
        apis.forEach { it.sendViewCart(products, value) }
    }

    override fun sendTermsSearch(terms: String?) {
        apis.forEach { it.sendTermsSearch(terms) }
    }

    override fun sendMenuClick(itemName: String) {
        apis.forEach { it.sendMenuClick(itemName) }
    }

    override fun sendCopyBankSlipOfOrder() {
        apis.forEach { it.sendCopyBankSlipOfOrder() }
    }

    override fun sendPayOrderInApp() {
        apis.forEach { it.sendPayOrderInApp() }
    }

    override fun sendFollowOrder() {
        apis.forEach { it.sendFollowOrder() }
    }

    override fun sendAppEvaluateNow() {
        apis.forEach { it.sendAppEvaluateNow() }
    }

    override fun sendAppEvaluateInFuture() {
        apis.forEach { it.sendAppEvaluateInFuture() }
    }

    override fun sendInstallApp() {
        apis.forEach { it.sendInstallApp() }
    }

    override fun sendOpenApp() {
        apis.forEach { it.sendOpenApp() }
    }

    override fun sendDoSearch(search: String, isFromCategory: Boolean?) {
        apis.forEach { it.sendDoSearch(search, isFromCategory) }
    }

    override fun sendSearchReturn(search: String) {
        apis.forEach { it.sendSearchReturn(search) }
    }

    override fun sendLoginWithEmailSuccess() {
        apis.forEach { it.sendLoginWithEmailSuccess() }
    }

    override fun sendLoginWithFacebookSuccess() {
        apis.forEach { it.sendLoginWithFacebookSuccess() }
    }

    override fun sendLoginWithPinSuccess() {
        apis.forEach { it.sendLoginWithPinSuccess() }
    }

    override fun sendLoginWithGoogleSuccess() {
        apis.forEach { it.sendLoginWithGoogleSuccess() }
    }

    override fun sendRegisterSuccess(client: ClientData) {
        apis.forEach { it.sendRegisterSuccess(client) }
    }

    override fun sendConfirmRegisterClientResult(email: String, firstName: String, lastName: String, result: String) {
        apis.forEach { it.sendConfirmRegisterClientResult(email, firstName, lastName, result) }
    }

    override fun sendRecoverPasswordResult(email: String, result: String) {
        apis.forEach { it.sendRecoverPasswordResult(email, result) }
    }

    override fun sendStartCart(cart: Cart) {
        apis.forEach { it.sendStartCart(cart) }
    }

    override fun sendLogoff() {
        apis.forEach { it.sendLogoff() }
    }

    override fun sendOpenZenDeskChat() {
        apis.forEach { it.sendOpenZenDeskChat() }
    }

    override fun sendOpenZenDeskSupport() {
        apis.forEach { it.sendOpenZenDeskSupport() }
    }

    override fun sendSalesChannelByRegionSearchPostalCode(postalCode: String?) {
        apis.forEach { it.sendSalesChannelByRegionSearchPostalCode(postalCode) }
    }

    override fun sendSalesChannelByRegionEnterWithPostalCode() {
        apis.forEach { it.sendSalesChannelByRegionEnterWithPostalCode() }
    }

    override fun sendSalesChannelByRegionEnterWithoutPostalCode() {
        apis.forEach { it.sendSalesChannelByRegionEnterWithoutPostalCode() }
    }

    override fun sendSalesChannelByRegionSearchOtherPostalCode(result: String?) {
        apis.forEach { it.sendSalesChannelByRegionSearchOtherPostalCode(result) }
    }

    override fun sendSalesChannelChange() {
        apis.forEach { it.sendSalesChannelChange() }
    }

    override fun searchResultByBrand(code: String?, name: String?, origin: String?) {
        apis.forEach { it.searchResultByBrand(code, name, origin) }
    }

    override fun searchResultByBarCode(ean: String?) {
        apis.forEach { it.searchResultByBarCode(ean) }
    }

    override fun searchResultByAnyFilter(apiQuery: String?, name: String?, link: String?) {
        apis.forEach { it.searchResultByAnyFilter(apiQuery, name, link) }
    }

    override fun viewItemList(
        origin: String?,
        category: String?,
        products: List<Product>?,
        itemListName: String
    ) {
        apis.forEach { it.viewItemList(origin, category, products, itemListName) }
    }

    override fun clickMenuItem(name: String?) {
        apis.forEach { it.clickMenuItem(name) }
    }

    override fun seeMore(id: String?, name: String?) {
        apis.forEach { it.seeMore(id, name) }
    }

    override fun seeAllRatings(id: String?, name: String?) {
        apis.forEach { it.seeAllRatings(id, name) }
    }

    override fun checkoutPessoalData() {
        apis.forEach { it.checkoutPessoalData() }
    }

    override fun checkoutAdressData() {
        apis.forEach { it.checkoutAdressData() }
    }

    override fun checkoutPaymentData() {
        apis.forEach { it.checkoutPaymentData() }
    }

    override fun sendEmailNotifyUnavailable(
        productId: String?,
        productName: String?,
        skuId: String?,
        skuName: String?
    ) {
        apis.forEach { it.sendEmailNotifyUnavailable(productId, productName, skuId, skuName) }
    }

    override fun sortProducts(name: String) {
        apis.forEach { it.sortProducts(name) }
    }

    override fun sendInformerOldAddress(oldListClientAddress: List<ClientAddress>?) {
        apis.forEach { it.sendInformerOldAddress(oldListClientAddress) }
    }

    override fun sendInformerNewAddress(newListClientAddress: List<ClientAddress>?) {
        apis.forEach { it.sendInformerNewAddress(newListClientAddress) }
    }

    override fun sendRegisterClubeprix() {
        apis.forEach { it.sendRegisterClubeprix() }
    }

    override fun sendLoginClubeprix() {
        apis.forEach { it.sendLoginClubeprix() }
    }

    override fun sendActivateOfferClubeprix(offerID: Int, offerName: String) {
        apis.forEach { it.sendActivateOfferClubeprix(offerID, offerName) }
    }

    override fun sendShortcuts(type: String?, origin: String?, screen: String?) {
        apis.forEach { it.sendShortcuts(type, origin, screen) }
    }

    /**
     * Like the other overrides, this goes to every registered back end, not only to one matching
     * the method name.
     */
    override fun subscribeForDeepLinkAppsFlyer(activity: Activity) {
        apis.forEach { it.subscribeForDeepLinkAppsFlyer(activity) }
    }

    override fun setEventStoreCard(storeCard: String) {
        apis.forEach { it.setEventStoreCard(storeCard) }
    }

    /**
     * Anonymous object holding the last UTM values. Because the property is private, Kotlin keeps
     * its anonymous type, so the fields below can be read and written; all three start null.
     */
    private val utm = object {
        var source: String? = null
        var medium: String? = null
        var campaign: String? = null
    }

    /**
     * Overwrites all three fields at once, so passing null for one clears it. The values stay in
     * this object only and are never forwarded to apis.
     */
    fun setUtm(source: String?, medium: String?, campaign: String?) {
        this.utm.campaign = campaign
        this.utm.medium = medium
        this.utm.source = source
    }

    /**
     * Each getter returns null until setUtm() has been called, and afterwards the value from the
     * latest call.
     */
    fun getUtmSource() =
        this.utm.source

    fun getUtmMedium() =
        this.utm.medium

    fun getUtmCampaign() =
        this.utm.campaign
}
