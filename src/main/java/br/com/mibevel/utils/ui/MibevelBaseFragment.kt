/*
 * A fragment base that routes feedback through whatever it is attached to. Loading calls reach the
 * host only if it implements LoadingDialogInterface; otherwise they do nothing. Error and toast
 * calls need a context, so they are dropped when there is none. Work that needs a context can be
 * queued with doWhenHaveContext and runs in onAttach.
 */
package br.com.mibevel.utils.ui

import android.content.Context
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.utils.ui.dialog.MibevelDialog
import br.com.mibevel.utils.ui.interfaces.ErrorHandlerInterface
import br.com.mibevel.utils.ui.interfaces.LoadingDialogInterface
import br.com.mibevel.utils.ui.interfaces.MibevelToastInterface

/**
 * The loading dialog is the activity's; errors and toasts are shown while the fragment is attached.
 */
open class MibevelBaseFragment : Fragment(), LoadingDialogInterface, ErrorHandlerInterface, MibevelToastInterface {

    /**
     * Actions waiting for a context, run in the order they were queued.
     */
    private val contextActions = mutableListOf<(Context) -> Unit>()

    fun setTitle(@StringRes title: Int) {
        activity?.setTitle(title)
    }

    /**
     * Runs now when attached, otherwise on the next attach.
     */
    fun doWhenHaveContext(action: (Context) -> Unit) {
        val context = context
        if (context != null) action(context) else contextActions.add(action)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The list is copied and cleared first, so each queued action runs exactly once and the
        // list is never changed while it is iterated.
        val actions = contextActions.toList()
        contextActions.clear()
        actions.forEach { it(context) }
    }

    override fun showLoadingDialog() {
        (activity as? LoadingDialogInterface)?.showLoadingDialog()
    }

    override fun dismissLoadingDialog() {
        (activity as? LoadingDialogInterface)?.dismissLoadingDialog()
    }

    override fun showError(error: MibevelError) {
        // Without a context the error is silently skipped.
        context?.let { MibevelDialog.forError(it, error).show() }
    }

    override fun showToast(error: MibevelError) {
        showToast(listOf(error))
    }

    override fun showToast(messages: List<MibevelError>) {
        val context = context ?: return
        if (messages.isNotEmpty()) {
            Toast.makeText(context, messages.joinToString("\n") { MibevelDialog.getErrorMessage(context, it) }, Toast.LENGTH_LONG).show()
        }
    }
}
