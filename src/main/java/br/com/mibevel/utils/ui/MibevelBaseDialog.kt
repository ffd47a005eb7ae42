/*
 * A base dialog with no title bar that offers the same loading and error hooks as the base
 * activity, plus two width helpers. Its spinner is a separate LoadingDialog kept in a field, so
 * repeated show calls reuse one.
 */
package br.com.mibevel.utils.ui

import android.content.Context
import android.view.ViewGroup
import android.view.Window
import androidx.appcompat.app.AppCompatDialog
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.utils.ui.dialog.MibevelDialog
import br.com.mibevel.utils.ui.interfaces.ErrorHandlerInterface
import br.com.mibevel.utils.ui.interfaces.LoadingDialogInterface

open class MibevelBaseDialog(context: Context) : AppCompatDialog(context), LoadingDialogInterface, ErrorHandlerInterface {

    private var loadingDialog: LoadingDialog? = null

    init {
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
    }

    /**
     * Nine tenths of the screen's width.
     */
    fun expandWidth() {
        // For example, a screen 1080 pixels wide gives a width of 972 pixels, and the height
        // follows the content.
        window?.setLayout((context.resources.displayMetrics.widthPixels * 0.9f).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    fun expandWidthToMax() {
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun showLoadingDialog() {
        // Unlike the activity, there is no finishing check here.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog(context).apply { show() }
        }
    }

    override fun dismissLoadingDialog() {
        loadingDialog?.dismiss()
        loadingDialog = null
    }

    override fun showError(error: MibevelError) {
        MibevelDialog.forError(context, error).show()
    }
}
