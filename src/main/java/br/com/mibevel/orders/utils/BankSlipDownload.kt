/*
 * Downloads and opens an order's bank slip as a PDF, after making sure storage permissions are
 * held. The public download stores the order, then either requests the permissions or goes on to
 * the private download. If permissions were requested, the host's permission result handler is
 * expected to call onPermissionResult. The private download either opens a payment URL directly
 * (when the hasBillet config is on), fetches the PDF from its pdfUrl into a per-order local file,
 * or opens a file already there. If none of these sources exists, it asks OrderManager to generate
 * the slip once and retries with the returned order.
 */
package br.com.mibevel.orders.utils

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.widget.Toast

import androidx.core.app.ActivityCompat

import br.com.mibevel.orders.R
import br.com.mibevel.orders.manager.OrderManager
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.Order
import br.com.mibevel.provider.utils.ServiceObserver
import br.com.mibevel.service.ServiceFile
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.utils.base.FileUtil
import br.com.mibevel.utils.ui.interfaces.ErrorHandlerInterface
import br.com.mibevel.utils.ui.interfaces.LoadingDialogInterface

import java.io.File

class BankSlipDownload(private val activity: Activity, private val loading: LoadingDialogInterface, private val errorHandler: ErrorHandlerInterface) {

    /**
     * Set by download(order, code) and replaced by the generated order; calling onPermissionResult
     * first throws UninitializedPropertyAccessException.
     */
    private lateinit var order: Order

    companion object {
        const val REQUEST_PERMISSION = 7254
    }

    /**
     * code is handed to requestPermissions and comes back to the activity's permission result
     * callback, which can then call onPermissionResult.
     */
    fun download(order: Order, code: Int) {
        this.order = order
        // If either permission is missing, both are requested together.
        if (ActivityCompat.checkSelfPermission(this.activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
            || ActivityCompat.checkSelfPermission(this.activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                activity,
                arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                code
            )
        } else {
            download()
        }
    }

    fun onPermissionResult() {
        // Only the read permission is checked when deciding whether to go on.
        if (ActivityCompat.checkSelfPermission(this.activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(this.activity, this.activity.getString(R.string.permission_check_error), Toast.LENGTH_SHORT).show()
        } else {
            download()
        }
    }

    /**
     * Shows the loading dialog, which stays up through the retried download on success and is
     * dismissed on error.
     */
    private fun generateBankSlip() {
        this.loading.showLoadingDialog()
        OrderManager.generateBankSlip(this.order, object : ServiceObserver<Order>(Order::class.java) {
            override fun onSuccess(result: Order) {
                this@BankSlipDownload.order = result
                // Passing false stops a second generation request if the returned order still has
                // no pdfUrl and no file exists.
                download(false)
            }

            override fun onError(error: MibevelError) {
                this@BankSlipDownload.loading.dismissLoadingDialog()
                this@BankSlipDownload.errorHandler.showError(error)
            }
        })
    }

    private fun download(canGenerateBankSlip: Boolean = true) {
        // On API 29 and up, the app-specific external Documents folder is used; below that, the
        // external storage root is used.
        val dir = if (android.os.Build.VERSION.SDK_INT >= 29) this.activity.baseContext.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).toString() else Environment.getExternalStorageDirectory().toString()
        // For orderId 123 this is "<dir>/mobfiqpdf/123.pdf", so each order has its own file.
        val file = File("$dir/mobfiqpdf/${this.order.orderId}.pdf")

        // With no remote pdfUrl and no local file, there is nothing to open, so generation is the
        // only option left.
        if (this.order.paymentData?.firstOrNull()?.pdfUrl == null && !file.exists()) {
            if (canGenerateBankSlip) {
                generateBankSlip()
            } else {
                this.loading.dismissLoadingDialog()
            }

            return
        }
        this.loading.showLoadingDialog()

        // The return inside this let exits download itself, and only when hasBillet is true;
        // otherwise the code falls through to PDF handling.
        this.order.paymentData?.firstOrNull()?.url?.let {
            if (StoreConfig.getBoolean(ConfigurationEnum.hasBillet)) {
                this.loading.dismissLoadingDialog()

                val promptInstall = Intent(Intent.ACTION_VIEW)
                promptInstall.data = Uri.parse(this.order.paymentData!![0].url)

                try {
                    this.activity.startActivity(promptInstall)
                } catch (e: Exception) {
                }

                return
            }
        }

        // mkdir creates only the last folder, so this fails if dir itself does not exist.
        if (!file.parentFile.exists() && !file.parentFile.mkdir()) {
            this.loading.dismissLoadingDialog()

            val mError = MibevelError()
            mError.code = -4

            this.errorHandler.showError(mError)

            return
        }

        // When pdfUrl is set, the file is downloaded again even if it already exists; a local copy
        // is opened as is only when there is no pdfUrl.
        if (this.order.paymentData?.firstOrNull()?.pdfUrl != null) {
            ServiceFile.get(this.order.paymentData!![0].pdfUrl!!, file, object : ServiceFile.Callback {
                override fun onSuccess(file: File) {
                    this@BankSlipDownload.loading.dismissLoadingDialog()
                    openFile(file)
                }

                override fun onError(error: MibevelError) {
                    this@BankSlipDownload.loading.dismissLoadingDialog()
                    this@BankSlipDownload.errorHandler.showError(error)
                }
            })
        } else {
            this.loading.dismissLoadingDialog()
            openFile(file)
        }
    }

    /**
     * The file is exposed through FileUtil's provider URI with a read grant, so the chosen viewer
     * can open it without storage access; NO_HISTORY keeps the viewer out of the back stack.
     */
    fun openFile(file: File) {
        try {
            val uri = FileUtil.getFileUriByProvider(this.activity, file)

            val intent = Intent(Intent.ACTION_VIEW)
            intent.setDataAndType(uri, "application/pdf")
            intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NO_HISTORY
            this.activity.startActivity(Intent.createChooser(intent, "Abrir boleto"));
        } catch (e: Exception) {
        }

    }
}
