/*
 * Builds the app's standard alert from the dialog_mibevel layout. The constructor finds every
 * view, colours the icon, title and OK button from the type, greys the cancel button and widens
 * the window. Setters return the dialog so that calls chain, and their string-resource overloads
 * resolve through the context. The title colour and okButtonAsTitleColor together decide the OK
 * button's colour whenever either changes. The companion turns a MibevelError into text or into a
 * ready error dialog.
 */
package br.com.mibevel.utils.ui.dialog

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.utils.ui.MibevelBaseDialog
import br.com.mibevel.utils.ui.R
import br.com.mibevel.utils.ui.UIColor
import br.com.mibevel.utils.ui.extensions.visible
import br.com.mibevel.utils.ui.widget.MibevelButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

/**
 * An icon and a title in the type's colour, a description, an optional text field, and the OK
 * and cancel buttons. A button without its own listener dismisses the dialog; with one, the
 * listener decides. The cancel button shows once it has a text or a listener.
 */
open class MibevelDialog @JvmOverloads constructor(
    context: Context?,
    type: Type = Type.INFORMATION
) : MibevelBaseDialog(context!!) {

    /**
     * Each type carries the colour resource used for the icon tint, the title text and, by
     * default, the OK button.
     */
    enum class Type(@ColorRes val color: Int) {
        ERROR(R.color.error_dialog),
        INFORMATION(R.color.information_dialog),
        WARNING(R.color.warning_dialog),
        SUCCESS(R.color.success_dialog)
    }

    val icon: ImageView
    val description: TextView
    private val titleView: TextView
    private val editTextLayout: TextInputLayout
    private val editText: TextInputEditText
    private val okButton: MibevelButton
    private val cancelButton: MibevelButton
    /**
     * A resolved colour int, not a resource id, kept so that updateOkButtonColor can reuse it.
     */
    private var titleColor: Int
    private var okButtonAsTitleColor = true

    /**
     * The JvmName keeps this setter apart from setOnOkClickListener, which returns the dialog for
     * chaining.
     */
    var onOkClickListener: View.OnClickListener? = null
        @JvmName("assignOnOkClickListener") set

    var onCancelClickListener: View.OnClickListener? = null
        /**
         * Setting any value, even null, reveals the cancel button; the JvmName keeps it apart from
         * the chaining setOnCancelClickListener.
         */
        @JvmName("assignOnCancelClickListener") set(value) {
            field = value
            cancelButton.visible()
        }

    /**
     * Reading gives the button's current text. Writing goes through setCancelText, so null keeps
     * that text but still shows the button.
     */
    var cancelText: String?
        get() = cancelButton.text?.toString()
        @JvmName("assignCancelText") set(value) {
            setCancelText(value)
        }

    init {
        // The layout must be set before the lookups below, and each !! fails at once if an id is
        // missing from it.
        setContentView(R.layout.dialog_mibevel)
        icon = findViewById(R.id.mibevel_dialog_icon)!!
        titleView = findViewById(R.id.mibevel_dialog_title)!!
        description = findViewById(R.id.mibevel_dialog_description)!!
        editTextLayout = findViewById(R.id.mibevel_dialog_edit_text_layout)!!
        editText = findViewById(R.id.mibevel_dialog_edit_text)!!
        okButton = findViewById(R.id.mibevel_dialog_ok)!!
        cancelButton = findViewById(R.id.mibevel_dialog_cancel)!!

        // Uses this.context, the dialog's own, because the constructor parameter is nullable.
        titleColor = ContextCompat.getColor(this.context, type.color)
        icon.setColorFilter(titleColor)
        titleView.setTextColor(titleColor)
        updateOkButtonColor()
        cancelButton.setColor(UIColor.CUSTOM, ContextCompat.getColor(this.context, R.color.gray))

        // The Elvis falls through to dismiss only when no listener is set, since a listener's
        // onClick returns Unit, which is not null.
        okButton.setOnClickListener { onOkClickListener?.onClick(it) ?: dismiss() }
        cancelButton.setOnClickListener { onCancelClickListener?.onClick(it) ?: dismiss() }
        expandWidth()
    }

    /**
     * Both platform overrides funnel into the String version, so the visibility rule applies
     * however the title is set.
     */
    override fun setTitle(titleId: Int) {
        setTitle(context.getString(titleId))
    }

    override fun setTitle(title: CharSequence?) {
        setTitle(title?.toString())
    }

    fun setTitle(title: String?): MibevelDialog {
        titleView.text = title
        // A null or empty title hides the view, so no space is left for it.
        titleView.visible = !title.isNullOrEmpty()
        return this
    }

    fun setTitleColor(@ColorRes color: Int): MibevelDialog {
        // Changing the title colour also recolours the OK button while that button follows the
        // title.
        titleColor = ContextCompat.getColor(context, color)
        titleView.setTextColor(titleColor)
        updateOkButtonColor()
        return this
    }

    fun setDescription(@StringRes description: Int): MibevelDialog = setDescription(context.getString(description))

    fun setDescription(description: CharSequence?): MibevelDialog {
        this.description.text = description
        this.description.visible = !description.isNullOrEmpty()
        return this
    }

    fun setIconVisibility(visible: Boolean): MibevelDialog {
        icon.visible = visible
        return this
    }

    /**
     * False paints the OK button in the theme's primary colour instead of the title's.
     */
    fun setOkButtonAsTitleColor(asTitleColor: Boolean): MibevelDialog {
        okButtonAsTitleColor = asTitleColor
        updateOkButtonColor()
        return this
    }

    fun setOkText(@StringRes text: Int): MibevelDialog = setOkText(context.getString(text))

    fun setOkText(text: String?): MibevelDialog {
        // Null keeps the button's current text.
        if (text != null) okButton.text = text
        return this
    }

    fun setCancelText(@StringRes text: Int): MibevelDialog = setCancelText(context.getString(text))

    fun setCancelText(text: String?): MibevelDialog {
        if (text != null) cancelButton.text = text
        // Any call shows the button, even one with null, which keeps the current text.
        cancelButton.visible()
        return this
    }

    fun setOnOkClickListener(listener: View.OnClickListener?): MibevelDialog {
        onOkClickListener = listener
        return this
    }

    fun setOnCancelClickListener(listener: View.OnClickListener?): MibevelDialog {
        onCancelClickListener = listener
        return this
    }

    fun setEditTextVisibility(visible: Boolean): MibevelDialog {
        editTextLayout.visible = visible
        return this
    }

    fun setEditTextHint(@StringRes hint: Int): MibevelDialog = setEditTextHint(context.getString(hint))

    fun setEditTextHint(hint: String?): MibevelDialog {
        // The hint goes on the TextInputLayout, which draws it for the field.
        editTextLayout.hint = hint
        return this
    }

    /**
     * Gives callers such as an OK listener access to the typed text.
     */
    fun getEditText(): TextInputEditText = editText

    private fun updateOkButtonColor() {
        // The button follows the title as a custom colour, or else takes the theme's primary
        // colour.
        if (okButtonAsTitleColor) okButton.setColor(UIColor.CUSTOM, titleColor) else okButton.setColor(UIColor.PRIMARY)
    }

    companion object {

        /**
         * The server's text, except for the codes the app sets itself (-2 no connection, -1003
         * session expired); without a text, the unexpected-error message.
         */
        @JvmStatic
        fun getErrorMessage(context: Context, error: MibevelError): String = when (error.code) {
            -2 -> context.getString(R.string.error_message_no_connection)
            -1003 -> context.getString(R.string.error_message_session_expired)
            else -> error.message?.takeIf { it.isNotBlank() } ?: context.getString(R.string.error_message_unexpected)
        }

        /**
         * A TreatedError with a title keeps that title, and anything else gets the generic one;
         * the description always comes from getErrorMessage. The caller still has to show the
         * dialog.
         */
        @JvmStatic
        fun forError(context: Context, error: MibevelError): MibevelDialog = MibevelDialog(context, Type.ERROR)
            .setTitle((error as? MibevelError.TreatedError)?.title ?: context.getString(R.string.title_oops))
            .setDescription(getErrorMessage(context, error))
    }
}
