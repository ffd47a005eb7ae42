/*
 * Builds a bare, untitled dialog whose only content is an indeterminate ProgressBar, tinted with
 * the theme's primary button colour over a transparent window.
 */
package br.com.mibevel.utils.ui

import android.app.Dialog
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window
import android.widget.ProgressBar
import br.com.mibevel.service.singleton.StoreTheme

/**
 * A spinner in the theme's primary colour over the screen, which the user cannot dismiss.
 */
internal class LoadingDialog(context: Context) : Dialog(context) {
    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Only the code that showed it can close it, through dismissLoadingDialog on the base
        // screens.
        setCancelable(false)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setContentView(ProgressBar(context).apply {
            indeterminateTintList = ColorStateList.valueOf(StoreTheme.getInstance().mibevelTheme.buttonPrimaryColor.formattedColor)
        })
    }
}
