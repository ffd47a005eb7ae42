/*
 * Shows the policy dialog used in the splash flow. Read-more opens AccessTermsActivity with a flag
 * extra. Accept ends in PermissionUserObject.savePermission, which stores the terms version and
 * redirects to the splash module. On API 33+ the permission launcher runs first, and its callback
 * dismisses the dialog before saving.
 */
package br.com.mibevel.splash.permission.presentation.dialog

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import br.com.mibevel.base.R
import br.com.mibevel.externalapis.ExternalApis
import br.com.mibevel.splash.permission.utils.PermissionUserObject
import br.com.mibevel.splash.terms.presentation.AccessTermsActivity
import br.com.mibevel.utils.ui.dialog.MaterialDesignDialog

class PolicyDialogFragment : MaterialDesignDialog() {
    companion object {
        /**
         * Intent extra key, set to true when the terms screen is opened from this dialog.
         */
        const val TYPE_ACCESS_TERMS_SCREEN = "TYPE_ACCESS_TERMS_SCREEN"
    }

    private var _hasExternalPermisson = false

    /**
     * Registered as a property initializer so the launcher exists before the fragment starts, as
     * the Activity Result API requires. Granted or denied, the callback dismisses and saves the
     * same way, so a refusal never blocks moving on.
     */
    private val requestPermission: ActivityResultLauncher<String> = registerForActivityResult(ActivityResultContracts.RequestPermission()) {
        if (it) {
            dialog?.dismiss()
            PermissionUserObject.savePermission(requireContext(), activity?.intent)
        } else {
            dialog?.dismiss()
            PermissionUserObject.savePermission(requireContext(), activity?.intent)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.policy_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val acceptButton: TextView = view.findViewById(R.id.policy_dialog_ok_button)
        // Uses the cancel-button id but is relabelled and acts as the read-more action.
        val seeMoreButton: TextView = view.findViewById(R.id.policy_dialog_cancel_button)

        val externalPermissions = ExternalApis.requirePermissions()
        val permissions = mutableSetOf<String>()

        seeMoreButton.text = getString(R.string.Policy_btn_readmore)
        acceptButton.text = getString(R.string.policy_acept_btn)

        if (externalPermissions.isNotEmpty() == true) {
            _hasExternalPermisson = true
            permissions.addAll(externalPermissions)
        }

        seeMoreButton.setOnClickListener {
            val intent = Intent(it.context, AccessTermsActivity::class.java)
            intent.putExtra(TYPE_ACCESS_TERMS_SCREEN, true)
            startActivity(intent)
        }

        acceptButton.setOnClickListener {
            if (PermissionUserObject.requestNotificationIsMandatory()) {
                // Reached only on API 33+, where this is a runtime permission. The answer arrives
                // in requestPermission's callback.
                requestPermission.launch("android.permission.POST_NOTIFICATIONS")
            } else {
                PermissionUserObject.savePermission(requireContext(), activity?.intent)
            }
        }
    }
}
