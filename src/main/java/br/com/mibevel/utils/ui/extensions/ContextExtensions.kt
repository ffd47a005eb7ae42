package br.com.mibevel.utils.ui.extensions

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ScrollView
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.FragmentActivity
import br.com.mibevel.utils.ui.UIColor
import br.com.mibevel.utils.ui.helper.KeyboardHelper
import com.bumptech.glide.Glide

/**
 * The installed version name, "" when the package manager has none.
 */
fun getApplicationVersion(context: Context): String =
    context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""

val Context.applicationVersion: String
    @JvmName("applicationVersionOf") get() = getApplicationVersion(this)

/**
 * The FragmentActivity behind a (possibly wrapped) context.
 */
fun getFragmentActivity(context: Context?): FragmentActivity? = when (context) {
    is FragmentActivity -> context
    is ContextWrapper -> getFragmentActivity(context.baseContext)
    else -> null
}

fun Activity.hideKeyboard() = KeyboardHelper.hide(this, currentFocus)

/**
 * The icon in the theme's navigation bar item colour.
 */
fun MenuItem.setIcon(context: Context, @DrawableRes icon: Int): MenuItem =
    setIcon(UIColor.tintNavigation(ContextCompat.getDrawable(context, icon)))

fun ImageView.load(url: String?) {
    Glide.with(this).load(url).into(this)
}

/**
 * Scrolls so that the view, somewhere inside this scroll view, is at the top.
 */
@JvmOverloads
fun FrameLayout.scrollVerticalTo(view: View, smooth: Boolean = false) {
    var y = 0
    var current = view
    while (current !== this) {
        y += current.top
        current = current.parent as? View ?: return
    }
    when {
        smooth && this is NestedScrollView -> smoothScrollTo(0, y)
        smooth && this is ScrollView -> smoothScrollTo(0, y)
        else -> scrollTo(0, y)
    }
}
