/*
 * Shows an update prompt when the configured latest application version is newer than the
 * installed one. createIfHasUpdate parses the applicationLatestVersion JSON from StoreConfig and
 * builds the dialog only for a newer version. openStartUpDialog runs that check at most once per
 * process through a companion flag. The OK button hands a fixed Redirect to RedirectEvaluator, and
 * cancel dismisses the dialog.
 */
package br.com.mibevel.base.dialog

import android.content.Context
import br.com.mibevel.base.R
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.model.DTOMibevelVersion
import br.com.mibevel.provider.model.Redirect
import br.com.mibevel.provider.model.Version
import br.com.mibevel.redirect.utils.RedirectEvaluator
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.utils.ui.dialog.MibevelDialog
import br.com.mibevel.utils.ui.extensions.getApplicationVersion
import com.google.gson.Gson

class AppUpgradeDialog private constructor(context: Context, title: String?, message: String?) : MibevelDialog(context, Type.INFORMATION) {
    init {
        this.setIconVisibility(false)
        var waiting = false
        // waiting becomes true as soon as either text is given, so the built-in title and message
        // are used only when both are null. With title null and message "Update now", the title is
        // set to null and the description to "Update now".
        when {
            title != null || message != null -> waiting = true
        }
        this.setTitle(if (waiting || title != null) title else context.getString(R.string.label_app_upgrade_latest_version_title))
        this.setDescription(if (waiting || message != null) message else context.getString(R.string.label_app_upgrade_latest_version_message))
        // OK does not dismiss the dialog; it only evaluates the redirect.
        this.setOkText(R.string.update).setOnOkClickListener { RedirectEvaluator.evaluate(
            context,
            Redirect(23)
        ) }
        this.setCancelText(R.string.label_cancel).setOnCancelClickListener {
            dismiss()
        }
    }

    companion object {

        /**
         * The flag lives in the companion, so it lasts for the process and is shared by every
         * caller.
         */
        private var isStartedUp = false

        @JvmStatic
        fun createIfHasUpdate(context: Context): AppUpgradeDialog? {
            val json = StoreConfig.getJson(ConfigurationEnum.applicationLatestVersion)
            var version: DTOMibevelVersion? = null
            // With no stored JSON, version stays null and no dialog is made.
            if (json != null) {
                version = Gson().fromJson(json, DTOMibevelVersion::class.java)
            }
            // A dialog is returned only when the remote version string exists and Version orders
            // it strictly above the installed app version; an equal or older version gives null.
            return if (version?.getVersion() != null && Version.parse(version.getVersion()).compareTo(
                    Version.parse(
                        getApplicationVersion(context)
                    )
                ) > 0
            ) {
                AppUpgradeDialog(context, version.getTitle(), version.getMessage())
            } else null
        }

        @JvmStatic
        fun openStartUpDialog(context: Context) {
            if (isStartedUp) {
                return
            }
            // The flag is set before the check, so later calls do nothing even when this one found
            // no update.
            isStartedUp = true
            val dialog = createIfHasUpdate(context)
            dialog?.show()
        }
    }
}
