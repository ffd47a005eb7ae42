/*
 * Reads the string array extra "images", wraps each entry as an image for ProductViewPagerAdapter
 * and sets the adapter on the ViewPager2; a missing extra gives an empty pager.
 */
package br.com.mibevel.base

import android.os.Bundle
import androidx.viewpager2.widget.ViewPager2
import br.com.mibevel.base.product.slider.ProductViewPagerAdapter
import br.com.mibevel.utils.ui.MibevelBaseActivity

/**
 * A product's images (extra "images"), one a page, over the whole screen.
 */
class ImageDisplayActivity : MibevelBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_display)
        setDisplayHomeAsUpEnabled(true)
        val images = intent.getStringArrayExtra("images").orEmpty().map { ProductViewPagerAdapter.MediaType.Image(it) }
        findViewById<ViewPager2>(R.id.image_display_pager).adapter = ProductViewPagerAdapter(this, images, false, this)
    }
}
