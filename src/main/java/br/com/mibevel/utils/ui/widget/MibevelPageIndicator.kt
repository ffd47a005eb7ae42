/*
 * Draws a dot-style page indicator from a TabLayout linked to a ViewPager or ViewPager2. The
 * theme's primary button color is read once in init and captured by the tab listener. That
 * listener tints the selected dot with the color and resets unselected tabs to the default dot. In
 * edit mode a mocked theme is used, so the layout preview renders without the StoreTheme instance.
 * One of the setViewPager overloads has to be called after construction to populate the tabs.
 */
package br.com.mibevel.utils.ui.widget

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import androidx.viewpager2.widget.ViewPager2
import br.com.mibevel.provider.model.MibevelTheme
import br.com.mibevel.service.singleton.StoreTheme
import br.com.mibevel.utils.ui.R
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

class MibevelPageIndicator @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private var tabLayout: TabLayout? = null

    /**
     * The getter picks the theme source again on every access; init reads it only once.
     */
    private val mibevelTheme: MibevelTheme
        get() {
            return if (isInEditMode) StoreTheme.getMockedTheme() else StoreTheme.getInstance().mibevelTheme
        }

    init {
        val v = inflate(context, R.layout.widget_mibevel_page_indicator, this)
        val formattedColor = mibevelTheme.buttonPrimaryColor.formattedColor
        // Assigned during init, which is what lets the !! in both setViewPager overloads hold
        // after construction.
        tabLayout = v.findViewById(R.id.tab_layout)

        tabLayout!!.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                val drawable = ContextCompat.getDrawable(context, R.drawable.selected_dot)
                // SRC_IN keeps the dot's shape from the drawable's alpha and replaces its color
                // with the theme's button color.
                drawable?.colorFilter =
                    PorterDuffColorFilter(formattedColor, PorterDuff.Mode.SRC_IN)
                tab?.view?.background = drawable
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                val drawable: Drawable? = ContextCompat.getDrawable(context, R.drawable.default_dot)
                tab?.view?.background = drawable
            }

            // Reselecting a tab reapplies the same tinted selected dot.
            override fun onTabReselected(tab: TabLayout.Tab?) {
                val drawable = ContextCompat.getDrawable(context, R.drawable.selected_dot)
                drawable?.colorFilter =
                    PorterDuffColorFilter(formattedColor, PorterDuff.Mode.SRC_IN)
                tab?.view?.background = drawable
            }
        })
    }

    fun setViewPager(viewPager: ViewPager2) {
        // The empty configuration lambda gives the tabs no text or icon, so only the dot
        // backgrounds show.
        TabLayoutMediator(
            tabLayout!!, viewPager
        ) { _, _ -> }.attach()
    }

    fun setViewPager(viewPager: ViewPager) {
        tabLayout!!.setupWithViewPager(viewPager)
    }

}
