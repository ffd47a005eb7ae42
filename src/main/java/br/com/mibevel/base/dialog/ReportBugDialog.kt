/*
 * Turns the shared information dialog into a bug report form: the constructor inserts an email
 * field and a message field under the description and wires Send to sendReport. sendReport runs
 * isValid first, then joins the typed text with device, app and cart details into one report and
 * posts it through EnvironmentService behind a loading dialog. A successful post shows a
 * confirmation dialog, closes the form and finishes the owning activity, while a failure leaves
 * the form open with its text for another try.
 */
package br.com.mibevel.base.dialog

import android.content.Context
import android.util.Patterns
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.EditText

import br.com.mibevel.base.R
import br.com.mibevel.cart.manager.CartRepository
import br.com.mibevel.environmentpresenter.EnvironmentCallback
import br.com.mibevel.environmentpresenter.EnvironmentService
import br.com.mibevel.provider.model.BugReport
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.ReturnMessage
import br.com.mibevel.service.singleton.MibevelServiceConfig
import br.com.mibevel.utils.base.DeviceUtil
import br.com.mibevel.utils.ui.dialog.MibevelDialog
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.extensions.validate

/**
 * Class responsible for reporting bugs
 *
 * @property email The user email
 * @property message The description of the bug
 *
 *
 * @see MibevelDialog
 */
class ReportBugDialog(
        context: Context
) : MibevelDialog(context, MibevelDialog.Type.INFORMATION) {

    /**
     * Both fields are assigned once in init from the inflated layout.
     */
    private val email : EditText
    private val message : EditText

    init {

        // The extra fields go into the same parent as the description text, so that parent must be
        // a ViewGroup or the cast throws.
        val content = this.description.parent as ViewGroup
        val view = LayoutInflater.from(context).inflate(R.layout.widget_report_bug_text_view, content, false)

        // Inserting at the description's index plus one places the fields directly below it; for a
        // description at index 2 the new view lands at index 3 and later children shift down.
        content.addView(view, content.indexOfChild(this.description) + 1)

        this.email = view.findViewById(R.id.report_bug_email)
        this.message = view.findViewById(R.id.report_bug_text)

        this.icon.gone()

        this.setTitle(R.string.title_report_bug)
        this.setDescription(R.string.title_please_describe_problem)
        this.setCancelText(R.string.label_cancel)
        this.setOnCancelClickListener { this.dismiss() }
        this.setOkText(R.string.label_send)
        // Send does not dismiss the dialog itself; the form stays open until the report succeeds
        // or the user cancels.
        this.setOnOkClickListener {
            this.sendReport()
        }

    }
    //endregion

    //region Private
    private fun isValid(): Boolean {
        // The email is checked against two rules paired by position with two error texts: an empty
        // value goes with the not-informed text, a malformed address with the invalid-format text.
        val isEmailValid = this.email.validate(arrayOf({ s: CharSequence -> s.isNotEmpty() },
                { s: CharSequence -> Patterns.EMAIL_ADDRESS.matcher(s).matches() }),
                isValid = true, message = arrayOf(R.string.error_email_not_informed,
                R.string.error_invalid_email_format))
        // The message is always validated, carrying the email result along
        return this.message.validate({ s: CharSequence -> s.isNotEmpty() }, isEmailValid, R.string.error_specify_error_found)
    }

    /**
     * Nothing is built or sent while either field fails validation.
     */
    private fun sendReport() {
        if (this.isValid()) {
            // This local name hides the message field, which is why the field is reached through
            // this@ReportBugDialog; the text is one labelled line per detail, with the user's
            // description last.
            val message = "**Email: ** " + this@ReportBugDialog.email.text + "\n" +
                    "**Player Id: ** " + DeviceUtil.getDeviceInfo(context, DeviceUtil.InfoType.OneSignalPlayerId) + "\n" +
                    "**Device Id: ** " + DeviceUtil.getDeviceId(context) + "\n" +
                    "**Platform: ** Android" + "\n" +
                    "**SO Version: ** " + android.os.Build.VERSION.RELEASE + "\n" +
                    "**App Name: ** " + this@ReportBugDialog.context.getString(R.string.app_name) + "\n" +
                    "**App Version: ** " + MibevelServiceConfig.versionName + "\n" +
                    "**App Build: ** " + MibevelServiceConfig.buildHash + "\n" +
                    "**CartId: ** " + CartRepository.getInstance().cartId + "\n" +
                    "**Descrição: ** \n" + this@ReportBugDialog.message.text

            val report = BugReport()
            report.subject = this.context.getString(R.string.label_report_bug)
            report.message = message
            report.email = this.email.text.toString()
            // The store value joins app name and version with a space, so an app named Shop at
            // version 2.1 gives "Shop 2.1".
            report.store = this.context.getString(R.string.app_name) + " " + MibevelServiceConfig.versionName

            this.showLoadingDialog()
            EnvironmentService.getInstance(context).bugReport(report, object : EnvironmentCallback.MessageReturn {
                override fun returnSuccess(result: ReturnMessage) {
                    val dialog = MibevelDialog(context, MibevelDialog.Type.INFORMATION)
                    dialog.setTitle(R.string.label_report_bug)
                    dialog.setDescription(R.string.message_bug_report_success)
                    dialog.show()

                    // The confirmation is shown before this form is dismissed and the owning
                    // activity, if one is set, is finished.
                    this@ReportBugDialog.dismissLoadingDialog()
                    this@ReportBugDialog.dismiss()
                    ownerActivity?.finish()
                }

                override fun returnError(error: MibevelError) {
                    // On failure the form stays open with the typed text so the user can send
                    // again.
                    this@ReportBugDialog.dismissLoadingDialog()
                    this@ReportBugDialog.showError(error)
                }
            })
        }
    }
    //endregion

}
