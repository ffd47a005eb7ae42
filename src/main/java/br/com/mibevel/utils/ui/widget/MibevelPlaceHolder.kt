/*
 * Inflates its layout into itself, then fills each part from the XML attributes src, title,
 * subtitle, text and ph_footer, through the same setters code uses, so an absent attribute hides
 * its part. Text parts go through show, which makes a view visible only for non-empty text. The
 * image shows only for a non-null drawable. Alignment starts centred and covers the layout and its
 * text views.
 */
package br.com.mibevel.utils.ui.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import br.com.mibevel.utils.ui.R
import br.com.mibevel.utils.ui.extensions.visible

/**
 * An empty or error state: image, title, subtitle, a button and a footer link. A part shows only
 * while it has something to show.
 */
class MibevelPlaceHolder @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val image: ImageView
    private val title: TextView
    private val subtitle: TextView
    private val footer: TextView
    val button: MibevelButton

    init {
        orientation = VERTICAL
        // Inflating with this as the root attaches the layout's children here, so the findViewById
        // calls below find them.
        View.inflate(context, R.layout.widget_mibevel_place_holder, this)
        image = findViewById(R.id.mibevel_place_holder_image)
        title = findViewById(R.id.mibevel_place_holder_title)
        subtitle = findViewById(R.id.mibevel_place_holder_subtitle)
        footer = findViewById(R.id.mibevel_place_holder_footer)
        button = findViewById(R.id.mibevel_place_holder_button)

        // Passing defStyleAttr lets a theme style supply defaults. The finally block recycles the
        // TypedArray even if a setter throws.
        val attributes = context.obtainStyledAttributes(attrs, R.styleable.MibevelPlaceHolder, defStyleAttr, 0)
        try {
            setImageDrawable(attributes.getDrawable(R.styleable.MibevelPlaceHolder_android_src))
            setTitle(attributes.getString(R.styleable.MibevelPlaceHolder_android_title))
            setSubtitle(attributes.getString(R.styleable.MibevelPlaceHolder_android_subtitle))
            setButtonText(attributes.getString(R.styleable.MibevelPlaceHolder_android_text))
            setFooterText(attributes.getString(R.styleable.MibevelPlaceHolder_ph_footer))
        } finally {
            attributes.recycle()
        }
        // Runs after the attributes, so a new placeholder always starts centred.
        setAlign(0)
    }

    fun setImageResource(@DrawableRes image: Int) {
        this.image.setImageResource(image)
        // Shows the image for any resource id, whereas setImageDrawable hides it for a null
        // drawable.
        this.image.visible()
    }

    fun setImageDrawable(image: Drawable?) {
        this.image.setImageDrawable(image)
        this.image.visible = image != null
    }

    fun setTitle(@StringRes title: Int) = setTitle(context.getString(title))

    fun setTitle(title: String?) = this.title.show(title)

    fun setSubtitle(@StringRes subtitle: Int) = setSubtitle(context.getString(subtitle))

    fun setSubtitle(subtitle: String?) = this.subtitle.show(subtitle)

    fun setButtonText(@StringRes text: Int) = setButtonText(context.getString(text))

    /**
     * The button also goes through show, so an empty label hides it.
     */
    fun setButtonText(text: String?) = button.show(text)

    fun setFooterText(@StringRes text: Int) = setFooterText(context.getString(text))

    fun setFooterText(text: String?) = footer.show(text)

    fun setButtonOnClickListener(listener: OnClickListener?) = button.setOnClickListener(listener)

    fun setFooterTextClickListener(listener: OnClickListener?) = footer.setOnClickListener(listener)

    /**
     * 0 centres the contents, 1 aligns them to the start and 2 to the end.
     */
    fun setAlign(align: Int) {
        // Any value other than 1 or 2 centres, so setAlign(5) behaves like setAlign(0).
        val horizontal = when (align) {
            1 -> Gravity.START
            2 -> Gravity.END
            else -> Gravity.CENTER_HORIZONTAL
        }
        gravity = horizontal or Gravity.CENTER_VERTICAL
        // The button is left out and keeps its own gravity; for example, setAlign(1) gives the
        // layout START or CENTER_VERTICAL and the three text views START.
        listOf(title, subtitle, footer).forEach { it.gravity = horizontal }
    }

    private fun TextView.show(text: String?) {
        this.text = text
        // For example, show("") sets empty text and hides the view, while show("Oi") shows it.
        visible = !text.isNullOrEmpty()
    }
}
