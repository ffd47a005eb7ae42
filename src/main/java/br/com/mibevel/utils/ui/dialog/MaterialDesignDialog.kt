/*
 * Hosts the view a subclass builds in onCreateView inside a Material alert dialog, built with this
 * fragment's theme. onCreateDialog calls onCreateView itself with no container, then onViewCreated
 * when a view came back, and passes that view to the builder.
 */
package br.com.mibevel.utils.ui.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View

import androidx.fragment.app.DialogFragment

import com.google.android.material.dialog.MaterialAlertDialogBuilder

open class MaterialDesignDialog : DialogFragment() {
    private var dialogView: View? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = MaterialAlertDialogBuilder(requireContext(), theme)

        dialogView = onCreateView(LayoutInflater.from(requireContext()), null, savedInstanceState)
        if (dialogView != null) {
            onViewCreated(dialogView!!, savedInstanceState)
        }
        builder.setView(dialogView)
        return builder.create()
    }

    /**
     * Returns the view made in onCreateDialog, so it is null until the dialog has been created.
     */
    override fun getView(): View? {
        return dialogView
    }
}
