/*
 * Declares every analytics and tracking event the app can report, each as an open method with an
 * empty body. A concrete integration overrides only the events it forwards and inherits silent
 * no-ops for the rest. Controllers such as the Facebook one return a subclass of this type from
 * create, so any method can be called on any integration. initialize and dispose take a Context
 * for setup and teardown, but nothing here enforces calling them in that order.
 */
package br.com.mibevel.externalapis.interfaces

import android.app.Activity
import android.app.Application
import android.content.Context
import br.com.mibevel.externalapis.models.ProductItem
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.CartItem
import br.com.mibevel.provider.model.ClientAddress
import br.com.mibevel.provider.model.ClientData
import br.com.mibevel.provider.model.Order
import br.com.mibevel.provider.model.Product
import br.com.mibevel.provider.model.Sku

/**
 * Classe base com implementações vazias dos eventos enviados às APIs externas
 */
open class ExternalApisInterface {

  /**
   * Hook for one-time setup with a Context; the base version does nothing, so an integration that
   * needs no setup can skip overriding it.
   */
  open fun initialize(context: Context) {

  }

  /**
   * Counterpart of initialize for releasing resources; the empty default means a subclass that
   * allocates nothing need not override it.
   */
  open fun dispose(context: Context) {

  }

  /**
   * Takes an Activity rather than a plain Context, so overrides can reach the screen being shown
   * as well as its name.
   */
  open fun sendScreen(activity: Activity, screenName: String) {

  }

  // region Shortcuts
  open fun sendShortcuts(type: String?, origin: String?, screen: String?) {

  }

  open fun sendSalesChannelByRegionSearchPostalCode(postalCode: String?) {

  }

  /**
   * The list defaults to null, so callers may leave it out; overrides inherit this default, cannot
   * redeclare it, and must handle both a missing list and an empty one.
   */
  open fun sendInformerOldAddress(oldListClientAddress: List<ClientAddress>? = null) {

  }

  /**
   * Uses the same null default as sendInformerOldAddress: when the argument is left out, it
   * arrives as null.
   */
  open fun sendInformerNewAddress(newListClientAddress: List<ClientAddress>? = null) {

  }

  open fun sendSalesChannelByRegionEnterWithPostalCode() {

  }

  open fun sendSalesChannelByRegionEnterWithoutPostalCode() {

  }

  open fun sendSalesChannelByRegionSearchOtherPostalCode(result: String?) {

  }

  open fun sendSalesChannelChange() {

  }
  // endregion

  // region Checkout
  open fun checkoutPessoalData() {

  }

  open fun checkoutAdressData() {

  }

  open fun checkoutPaymentData() {

  }

  open fun sendCreateAccount() {

  }

  // endregion

  // region Banners
  open fun sendClickBanner(name: String) {

  }
  // endregion

  // region Search
  open fun sendDoSearch(search: String, isFromCategory: Boolean?) {

  }

  open fun sendSearchReturn(search: String) {

  }

  open fun sendChangeCheckoutStep(stepName: String) {

  }
  // endregion

  //region Login
  open fun sendLoginWithPIN() {

  }

  open fun sendLoginWithPinSuccess() {

  }

  open fun sendLoginWithFacebook() {

  }

  open fun sendLoginWithEmail() {

  }

  open fun sendLoginWithFacebookSuccess() {

  }

  open fun sendLoginWithGoogleSuccess() {

  }

  open fun sendLoginWithEmailSuccess() {

  }
  // endregion

  // region Register
  open fun sendRegisterSuccess(client: ClientData) {

  }

  open fun sendConfirmRegisterClientResult(email: String, firstName: String, lastName: String, result: String) {

  }
  // endregion

  // region Client
  open fun sendInstallApp() {

  }

  open fun sendAutocompleteClickForEmail(email: String) {

  }

  open fun sendRegisterClubeprix() {

  }

  open fun sendAddClient(client: ClientData) {

  }

  open fun sendEditAddress() {

  }

  open fun sendCleanCart() {

  }

  open fun sendChangeAddress() {

  }

  open fun sendOpenViewHomeAfterSendDevice() {

  }

  open fun sendOpenLoginScreen() {

  }
// endregion

  // region Catalog
  open fun sendMenuClick(itemName: String) {

  }

  @JvmOverloads
  open fun sendCategoryClick(categoryName: String, parentCategoryName: String? = null) {

  }

  open fun sendOpenZenDeskSupport() {

  }

  open fun sendOpenZenDeskChat() {

  }

  open fun sendShowCategoryList() {

  }

  open fun sendInsertGift(skuId: String?, sellerId: String?, productName: String?, skuName: String?) {

  }

  open fun sendInsertPackageForGift(packageName: String, id: String?, price: Float?) {

  }

  open fun sendAddGiftCard(skuId: String?, sellerId: String?, productName: String?, skuName: String?, simpleAdd: Boolean?, textGift: String?) {

  }

  open fun sendRemoveGiftCard() {

  }

  open fun sendInsertExtendedWarranty(warranty: String) {

  }

  open fun sendShareProduct(product: Product, share: String) {

  }

  open fun sortProducts(name: String) {

  }

  open fun clickMenuItem(name: String?) {

  }

  open fun sendCopyBankSlipOfOrder() {

  }

  open fun sendActivateOfferClubeprix(offerID: Int, offerName: String) {

  }

  open fun sendFollowOrder() {

  }

  open fun sendEmailNotifyUnavailable(productId: String?, productName: String?, skuId: String?, skuName: String?) {

  }

  open fun sendRecoverPasswordResult(email: String, result: String) {

  }

  open fun sendRecoverPassword(type: String?) {

  }

  open fun sendLogoff() {

  }

  open fun sendClickEditAddressInCheckoutResume() {

  }

  open fun sendClickEditPaymentInCheckoutResume() {

  }
  // endregion

  // region Common Actions
  open fun sendOpenApp() {

  }

  open fun sendLoginClubeprix() {

  }

  open fun addEmployee(employeeCode: String) {

  }

  open fun seeAllRatings(id: String?, name: String?) {

  }

  open fun setEventStoreCard(eventName: String) {

  }

  open fun sendAddCoupon(coupon: String) {

  }

  /**
   * value is a non-null Float, while payment, methodId and installment are nullable, so overrides
   * must expect a known total with possibly absent payment details.
   */
  open fun sendSetPaymentMethod(payment: String?, value: Float, methodId: Int?, installment: Int?, items: List<ProductItem>) {

  }

  open fun sendCalculateFreight(description: String?, freightId: String?, value: Float, items: List<ProductItem>) {

  }

  open fun sendAppEvaluateNow() {

  }

  open fun sendAppEvaluateInFuture() {
  }

  open fun sendOpenProduct(product: Product, origin: String?) {
  }

  open fun sendViewCart(products: List<CartItem>, value: Float) {

  }

  /**
   * Two overloads report an add to cart: this one takes the model objects, and the next takes
   * loose fields. An integration must override both to see every add.
   */
  open fun sendAddProductToCart(product: Product, sku: Sku, quantity: Int, origin: String?, value: Float, items: List<ProductItem>) {

  }

  /**
   * Every descriptive field here is nullable except price, quantity and value, so overrides must
   * tolerate a missing name, ID, category, brand and origin.
   */
  open fun sendAddProductToCart(name: String?, realID: String?, price: Float, category: String?, brand: String?, quantity: Int, origin: String?, value: Float, items: List<ProductItem>) {

  }

  open fun sendStartCheckout(cart: Cart) {

  }

  /**
   * cartItems is nullable, so an override may receive null rather than an empty list.
   */
  open fun sendRemoveProductFromCart(productName: String?, originAction: String, cartItems: List<CartItem>?, value: Float) {

  }

  open fun sendChangeFreightHour(newHour: String) {

  }

  open fun sendChangeFreightDate(newDate: String) {

  }

  open fun sendChangeFreightType(newType: String) {

  }

  open fun sendPayOrderInApp() {

  }

  /**
   * quantity is a Long here, unlike the Int quantities of sendIncreaseProductQuantity and
   * sendDecreaseProductQuantity.
   */
  open fun sendRemoveProductsFromCart(quantity: Long) {

  }

  /**
   * Receives both the Application and the launching Activity; the body is empty by default like
   * all the others.
   */
  open fun firstOpenAfterInstallAppWithLink(application: Application, fromActivity: Activity) {
  }

  open fun subscribeForDeepLinkAppsFlyer(activity: Activity) {

  }

  /**
   * client is nullable, so overrides must handle a call that carries no client.
   */
  open fun setExternalUserId(client: ClientData?) {

  }

  open fun sendCheckoutFinished(order: Order) {

  }

  open fun addGiftCardCheckout(code: String?) {

  }

  open fun sendStartCart(cart: Cart) {

  }

  open fun sendIncreaseProductQuantity(name: String?, quantity: Int) {

  }

  open fun sendDecreaseProductQuantity(name: String?, quantity: Int) {

  }

  // endregion

  open fun viewItemList(origin: String?, category: String?, products: List<Product>?, itemListName: String) {

  }

  /**
   * Shares the null-by-default list parameter of the two address informer methods.
   */
  open fun sendAddAddress(listClientAddress: List<ClientAddress>? = null) {
  }

  open fun searchResultByAnyFilter(apiQuery: String?, name: String?, link: String?) {

  }

  open fun searchResultByBarCode(ean: String?) {

  }

  open fun searchResultByBrand(code: String?, name: String?, origin: String?) {

  }

  /**
   * sku is nullable here and in sendAddProductToFavorite, unlike sendAddProductToCart, where a Sku
   * is required.
   */
  open fun sendAddProductToList(product: Product, sku: Sku?, origin: String?) {

  }

  open fun sendAddProductToFavorite(product: Product, sku: Sku?) {

  }

  open fun seeMore(id: String?, name: String?) {

  }

  /**
   * terms may be null; the base version discards it, like every other method in this class.
   */
  open fun sendTermsSearch(terms: String?) {

  }
}
