/*
 * Shows a bottom sheet with one tappable row per entry in items, each row an icon and a title
 * tinted with the same color. show() rebuilds the rows from items on every call, so changes to
 * items made before show() take effect. A tap runs the row's own callback, then the dialog-wide
 * Listener, then dismisses. MenuItem.Builder fills in one mutable MenuItem; its resource-based
 * setters need a context. onCreate, onStart and onStop clear the window's system-bar-background
 * flag while the sheet is shown, and on stop they put it back only if it was set to begin with.
 */
package br.com.mibevel.utils.ui.dialog

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat

import br.com.mibevel.provider.model.MibevelColor
import br.com.mibevel.utils.ui.R

import com.google.android.material.bottomsheet.BottomSheetDialog

open class BottomSheetMenuDialog : BottomSheetDialog {
    private var hasWindowDrawsSystemBarBackgrounds = false
    /**
     * Looked up lazily, after the constructor has set the content view; the !! throws if the
     * layout has no view with this id.
     */
    private val parent by lazy { findViewById<ViewGroup>(R.id.dialog_bottom_sheet_menu_parent)!! }
    /**
     * Read only inside show(), so edits made after the sheet is shown do not appear until the next
     * show().
     */
    val items = mutableListOf<MenuItem>()
    var listener: Listener? = null

    @JvmOverloads
    constructor(context: Context, items: List<MenuItem>, listener: Listener? = null) : this(context) {
        this.items.addAll(items)
        this.listener = listener
    }

    constructor(context: Context, listener: Listener) : this(context) {
        this.listener = listener
    }

    /**
     * The other constructors delegate here, so the content view is always set before parent can be
     * resolved.
     */
    constructor(context: Context) : super(context) {
        setContentView(R.layout.dialog_bottom_sheet_menu)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        if (Build.VERSION.SDK_INT >= 21) {
            // Read before super.onCreate, so it records the window's flag as it was before the
            // bottom sheet set itself up.
            hasWindowDrawsSystemBarBackgrounds = window?.attributes?.flags?.and(
                WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
            ) == WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
        }
        super.onCreate(savedInstanceState)
        // If the flag was not set originally, any setting made during super.onCreate is undone
        // here.
        if (Build.VERSION.SDK_INT >= 21 && !hasWindowDrawsSystemBarBackgrounds) {
            window?.clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        }
    }

    override fun onStart() {
        if (Build.VERSION.SDK_INT >= 21) {
            // Cleared on every start, including when the flag was originally set; onStop restores
            // it in that case.
            window?.clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        }
        super.onStart()
    }

    override fun onStop() {
        // Restores the flag only when onCreate found it set, leaving the window as it was before
        // the dialog.
        if (Build.VERSION.SDK_INT >= 21 && hasWindowDrawsSystemBarBackgrounds) {
            window?.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        }
        super.onStop()
    }

    override fun show() {
        // Clearing first keeps repeated show() calls from stacking duplicate rows.
        parent.removeAllViews()

        val inflater = LayoutInflater.from(context)
        for (item in items) {
            // Inflated without attaching so the row gets layout params from parent, then added
            // explicitly on the next line.
            val view = inflater.inflate(
                R.layout.dialog_bottom_sheet_menu_item, parent, false
            )
            parent.addView(view)

            val title = view.findViewById<TextView>(R.id.dialog_bottom_sheet_menu_item_title)
            val icon = view.findViewById<ImageView>(R.id.dialog_bottom_sheet_menu_item_icon)

            icon.setImageDrawable(item.icon)
            icon.setColorFilter(item.color)
            title.text = item.title
            title.setTextColor(item.color)

            // Order on tap is the item's callback, then the dialog listener, then dismiss; either
            // listener may be null and is then skipped.
            view.setOnClickListener {
                item.listener?.invoke()
                this.listener?.onClickMenuItem(item)
                dismiss()
            }
        }

        super.show()
    }

    /**
     * Defaults give an item with no icon, an empty title, no callback and black tint.
     */
    data class MenuItem @JvmOverloads constructor(
        var icon: Drawable? = null,
        var title: CharSequence = "",
        var listener: (() -> Unit)? = null,
        @ColorInt var color: Int = Color.BLACK
    ) {
        class Builder @JvmOverloads constructor(
            var context: Context? = null
        ) {
            /**
             * build() returns this same instance each time, so setter calls after build() also
             * change items already built.
             */
            val item: MenuItem = MenuItem()

            fun setIcon(icon: Drawable?): Builder {
                item.icon = icon
                return this
            }

            fun setIcon(@DrawableRes icon: Int): Builder {
                // Without a context the call does nothing and the icon keeps its previous value.
                val con = context ?: return this

                item.icon = ContextCompat.getDrawable(con, icon)
                return this
            }

            fun setTitle(title: CharSequence?): Builder {
                item.title = title ?: ""
                return this
            }

            fun setTitle(@StringRes title: Int): Builder {
                // Without a context the title becomes empty, unlike setIcon(Int), which leaves the
                // icon unchanged.
                item.title = context?.getString(title) ?: ""
                return this
            }

            fun setColor(@ColorInt color: Int): Builder {
                item.color = color
                return this
            }

            fun setColor(color: MibevelColor?): Builder {
                // A null color falls back to black.
                item.color = color?.formattedColor ?: Color.BLACK
                return this
            }

            fun setColorRes(@ColorRes color: Int): Builder {
                // Without a context the color is left unchanged.
                val con = context ?: return this

                item.color = ContextCompat.getColor(con, color)
                return this
            }

            fun setListener(listener: (() -> Unit)?): Builder {
                item.listener = listener
                return this
            }

            fun build(): MenuItem {
                return item
            }
        }
    }

    /**
     * Called after the item's own callback and before the sheet dismisses.
     */
    interface Listener {
        fun onClickMenuItem(item: MenuItem)
    }
}
