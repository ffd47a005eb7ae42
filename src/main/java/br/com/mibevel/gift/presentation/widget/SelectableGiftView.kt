/*
 * Shows one cart gift as a row with a checkbox, a title and a thumbnail image. The constructor
 * inflates the row layout into this frame. The child views are looked up lazily, so they resolve
 * only after that inflation. Callers bind an item with setGiftItem, then watch or drive the
 * checkbox through the listener and setChecked wrappers.
 */
package br.com.mibevel.gift.presentation.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import br.com.mibevel.gift.R
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.model.CartItem
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.utils.ui.drawable.DashedBackgroundDrawable
import br.com.mibevel.utils.ui.extensions.getPx
import br.com.mibevel.utils.ui.widget.MibevelCheckBox

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

class SelectableGiftView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val title: TextView by lazy { findViewById<TextView>(R.id.selectable_gift_title) }
    private val image: ImageView by lazy { findViewById<ImageView>(R.id.selectable_gift_image) }
    private val check: MibevelCheckBox by lazy { findViewById<MibevelCheckBox>(R.id.selectable_gift_check) }

    init {
        inflate(context, R.layout.widget_selectable_gift, this)
        // The dashed drawable replaces the parent's background only when this store flag is on;
        // otherwise the layout keeps its own background.
        if(StoreConfig.getBoolean(ConfigurationEnum.showDashedStrokeInGift)) {
            findViewById<View>(R.id.selectable_gift_parent).background = DashedBackgroundDrawable()
        }
    }

    fun setGiftItem(item: CartItem) {
        check.isChecked = item.isSelected
        title.text = item.name
        // A size of 40, converted by getPx, is passed as both width and height. A null image or an
        // empty URL skips Glide and shows the static placeholder at once.
        val url = item.image?.getUrl(40.getPx(), 40.getPx())
        if (url.isNullOrEmpty()) {
            image.setImageResource(R.drawable.placeholder)
        } else {
            // Glide shows the same placeholder while the remote image loads.
            Glide.with(context)
                    .load(url)
                    .apply(RequestOptions.placeholderOf(R.drawable.placeholder))
                    .into(image)
        }
    }

    fun setOnCheckedChangeListener(listener: CompoundButton.OnCheckedChangeListener?) {
        check.setOnCheckedChangeListener(listener)
    }

    fun setChecked(checked: Boolean) {
        check.isChecked = checked
    }
}
