package br.com.mibevel.provider.model

import com.google.gson.annotations.SerializedName

/**
 * A placed order.
 */
class Order {
    @SerializedName("OrderId")
    var orderId: String = ""

    /**
     * ISO 8601.
     */
    @SerializedName("CreateDate")
    var createDate: String = ""

    @SerializedName("Total")
    var total: Float = 0f

    @SerializedName("Status")
    var status: String? = null

    @SerializedName("StatusDescription")
    var statusDescription: String? = null

    @SerializedName("OpenInBrowserUrl")
    var openInBrowserUrl: String? = null

    @SerializedName("Products")
    var products: List<ProductWithExtendedWarranty> = listOf()

    @SerializedName("PaymentData")
    var paymentData: List<PaymentData> = listOf()

    @SerializedName("Packages")
    val packages: List<Package>? = null

    @SerializedName("TransparentCheckout")
    var transparentCheckout: TransparentCheckout? = null

    /**
     * Digital payments (Pix, Ame...) waiting for the client's authorization in another app.
     */
    @SerializedName("PaymentAuthorizationAppCollection")
    var paymentAuthorizationAppCollection: List<PaymentAuthorizationApp>? = null

    /**
     * A payment of the order; type is a Payment.PaymentType code. A bank slip (4) has its code and
     * PDF.
     */
    class PaymentData {
        @SerializedName("Type")
        var type: Int = 0

        @SerializedName("SuccessMessage")
        var successMessage: String? = null

        @SerializedName("BankSlipCode")
        var bankSlipCode: String = ""

        @SerializedName("Url")
        var url: String? = null

        @SerializedName("PdfUrl")
        var pdfUrl: String? = null
    }

    /**
     * A shipped package and its tracking code.
     */
    class Package {
        @SerializedName("TrankingCode")
        var trankingCode: String? = null

        @SerializedName("Courier")
        var courier: String? = null
    }

    class PaymentAuthorizationApp {
        @SerializedName("AppPayload")
        var appPayload: AppPayLoad? = null
    }
}
