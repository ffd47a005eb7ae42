/*
 * Wraps the library date picker so it opens with the store theme's primary button color and no
 * vibration. The constructor initializes it with the listener and start date, so callers just
 * construct it and call show().
 */
package br.com.mibevel.utils.ui.dialog

import android.annotation.SuppressLint
import android.content.Context
import br.com.mibevel.service.singleton.StoreTheme
import br.com.mibevel.utils.ui.extensions.getFragmentActivity
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import java.util.Calendar

@SuppressLint("ValidFragment")
class MibevelDatePickerDialog(
        private val mContext: Context,
        listener: Listener,
        initial: Calendar = Calendar.getInstance()
) : DatePickerDialog() {

    init {
        initialize(listener, initial)
        // A missing store theme falls back to the mocked one.
        var mibevelTheme = StoreTheme.getInstance().mibevelTheme ?: StoreTheme.getMockedTheme()
        this.setAccentColor(mibevelTheme.buttonPrimaryColor.formattedColor)
        this.setOkColor(mibevelTheme.buttonPrimaryColor.formattedColor)
        this.setCancelColor(mibevelTheme.buttonPrimaryColor.formattedColor)
        this.vibrate(false)
    }

    fun show() {
        // Without a fragment activity behind the context, nothing is shown.
        getFragmentActivity(mContext)?.supportFragmentManager?.let {
            this.show(it, this.javaClass.simpleName)
        }
    }

    interface Listener : DatePickerDialog.OnDateSetListener

}
