/*
 * Loads, edits and stores the signed-in client for the edit screen. init reads the stored client
 * on a background thread, fetches fresh data from the service and keeps it in client, which
 * updateClient and updateClientImage both need afterwards. Updates copy the current client into a
 * request body, send it, then save the result and re-add the client to the cart manager. Image
 * changes decode, scale, rotate and save a JPEG on a background thread, posting every view call
 * back to the main thread.
 */
package br.com.mibevel.client.presentation.edit

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.os.AsyncTask
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.util.Log

import androidx.core.content.FileProvider

import br.com.mibevel.cart.manager.CartClientManager
import br.com.mibevel.clientpresenter.ClientCallback
import br.com.mibevel.clientpresenter.ClientService
import br.com.mibevel.externalapis.ExternalApis
import br.com.mibevel.provider.model.AddClient
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.ClientData
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.RegisterClientBody
import br.com.mibevel.provider.utils.ServiceObserver
import br.com.mibevel.service.MibevelApplication
import br.com.mibevel.utils.base.ClientUtils

import com.google.gson.Gson

import java.io.File

open class EditClientPresenter(val view: EditClientContract.View) : EditClientContract.Presenter {

    /**
     * Set only by a successful init or update; updating data or the image before that throws.
     */
    lateinit var client: ClientData
    /**
     * Uses the application instance, so file and content lookups do not depend on the view.
     */
    private val context: Context
        get() = MibevelApplication.getInstance()

    override fun init() {
        view.showLoadingDialog()

        // ClientUtils.get runs off the main thread; its result is posted back because every view
        // call must run on the main thread.
        AsyncTask.execute {
            val clientData = ClientUtils.get()
            Handler(Looper.getMainLooper()).post {
                // A missing client or empty token closes the screen without any network call.
                if (clientData == null || clientData.token.isEmpty()) {
                    view.dismissLoadingDialog()
                    view.closeDueNotLogged()
                } else {
                    ClientService.instance.getClient(clientData, object : ClientCallback.ClientReturn {
                        override fun returnSuccess(result: ClientData) {
                            ExternalApis.setExternalUserId(result)
                            view.dismissLoadingDialog()
                            client = result
                            view.showClientData(client)
                        }

                        override fun returnError(error: MibevelError) {
                            view.dismissLoadingDialog()
                            view.showError(error)
                            // The screen also closes after a failed fetch, once the error is
                            // shown.
                            view.closeDueNotLogged()
                        }
                    })
                }
            }
        }
    }

    override fun updateClient(name: String, lastName: String, birthDate: String, phone: String,
                              document: String?, documentType: String?, gender: String?, companyDocument: String?,
                              companyRealName: String?, companyTradeMarkName: String?, companyStateInscription: String?) {

        // The JSON round-trip copies every matching field of the current client into a new body,
        // so fields not overwritten below keep their current values.
        val body = Gson().fromJson(Gson().toJson(client), RegisterClientBody::class.java)
        body.firstName = name
        body.lastName = lastName
        body.birthDate = birthDate
        body.phone = phone
        // A null document keeps the copied value, while the other nullable arguments overwrite
        // even with null.
        if (document != null) body.document = document
        body.documentType = documentType
        body.gender = gender
        body.corporateDocument = companyDocument
        body.corporateName = companyRealName
        body.tradeName = companyTradeMarkName
        body.stateInscription = companyStateInscription
        // The corporate flag is true only for a non-empty company document; both null and an empty
        // string give false.
        body.corporate = !companyDocument.isNullOrEmpty()

        view.showLoadingDialog()
        ClientService.instance.updateClientData(body, object : ClientCallback.ClientReturn {
            // The loading dialog stays open here; onUpdateClientSuccess dismisses it after the
            // cart call.
            override fun returnSuccess(result: ClientData) = onUpdateClientSuccess(result)

            override fun returnError(error: MibevelError) {
                view.dismissLoadingDialog()
                view.showError(error)
            }
        })
    }

    override fun updateClientImage(file: File?) {
        // A null file clears the saved image at once, with no dialog and no view callback.
        if (file == null) {
            ClientUtils.saveClientImage(client, null)
            return
        }

        view.showLoadingDialog()

        AsyncTask.execute {
            var loadedImage: Bitmap? = null

            try {
                // decode image from file
                loadedImage = BitmapFactory.decodeFile(file.absolutePath)
            } catch (e: Exception) {
                Log.e(javaClass.simpleName, "Error while opening image")
            }

            // A file that cannot be decoded yields null, handled the same as a thrown error.
            if (loadedImage == null) {
                Handler(Looper.getMainLooper()).post {
                    view.dismissLoadingDialog()
                    view.showError(MibevelError())
                }
            } else {
                // Rotate image if need
                val filePathColumn = arrayOf(MediaStore.MediaColumns.ORIENTATION)

                // The media store orientation, in degrees, becomes a rotation. When the provider
                // gives no orientation value, the file's EXIF orientation is used instead. If the
                // lookup fails, the matrix stays identity and the image is saved unrotated.
                val matrix = Matrix().apply {
                    try {
                        val uri = FileProvider.getUriForFile(context, context.packageName, file)
                        // If the query returns no cursor, neither branch runs and the matrix stays
                        // identity.
                        val cursor = context.contentResolver.query(uri, filePathColumn, null, null, null)
                        cursor?.use {
                            // An empty cursor or a missing orientation column falls back to the
                            // EXIF tag.
                            if (it.moveToFirst() && it.getColumnIndex(filePathColumn[0]) >= 0) {
                                postRotate(it.getInt(it.getColumnIndex(filePathColumn[0])).toFloat())
                            } else {
                                postRotate(exifDegrees(file))
                            }
                        }
                    } catch (e: Exception) {
                        Log.e(this@EditClientPresenter.javaClass.simpleName, "Problems getting image orientation: ${e.message}")
                    }
                }

                // Width is fixed at 256 and height keeps the aspect ratio, with integer division:
                // a 1024x768 image gives (768*256)/1024 = 192, so 256x192.
                try {
                    // Scale image
                    Bitmap.createScaledBitmap(loadedImage, 256, (loadedImage.height * 256) / loadedImage.width, false)?.let {
                        //Rotate if needed
                        Bitmap.createBitmap(it, 0, 0, it.width, it.height, matrix, true)?.let { finalImage ->

                            // save to internal file
                            ClientUtils.getClientImageLocalName(client).let { filename ->
                                context.openFileOutput(filename, Context.MODE_PRIVATE).use { fos ->
                                    finalImage.compress(Bitmap.CompressFormat.JPEG, 85, fos).apply {
                                        fos.flush()
                                        fos.close()
                                    }
                                    // The image name is recorded for the client only after the
                                    // file has been written.
                                    ClientUtils.saveClientImage(client, filename)

                                    // Set image to view
                                    Handler(Looper.getMainLooper()).post {
                                        view.dismissLoadingDialog()
                                        view.onUpdateImageSuccess(client)
                                    }
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    // Any failure while scaling, rotating or writing reports a generic error.
                    Handler(Looper.getMainLooper()).post {
                        view.dismissLoadingDialog()
                        view.showError(MibevelError())
                    }
                }
            }
        }
    }

    /**
     * Maps the EXIF orientation to degrees; a missing tag defaults to normal, and every other
     * orientation, including mirrored ones, gives 0.
     */
    private fun exifDegrees(file: File): Float =
        when (ExifInterface(file.absolutePath).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            ExifInterface.ORIENTATION_ROTATE_90 -> 90f
            ExifInterface.ORIENTATION_ROTATE_180 -> 180f
            ExifInterface.ORIENTATION_ROTATE_270 -> 270f
            else -> 0f
        }

    /**
     * Saves the client and shows it before the cart call, so a failed cart call still leaves the
     * new data stored and shown; onUpdateSuccess is called only when that call succeeds.
     */
    protected fun onUpdateClientSuccess(client: ClientData) {
        ClientUtils.save(client)
        this.client = client // update local client
        view.showClientData(client)

        // The client is re-added to the cart by token alone.
        val addClient = AddClient().apply { token = client.token }

        ExternalApis.setExternalUserId(client)

        CartClientManager.instance.addClient(addClient, ServiceObserver.create<Cart>({
            view.dismissLoadingDialog()
            view.onUpdateSuccess(client)
        }, {
            view.dismissLoadingDialog()
            view.showError(it)
        }))
    }
}
