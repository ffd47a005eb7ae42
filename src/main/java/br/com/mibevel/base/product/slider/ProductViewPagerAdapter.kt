/*
 * Feeds a ViewPager2 with one fragment for each media entry, building a video fragment or an image
 * fragment according to the entry's MediaType. Image pages receive the itsActivity flag and a tap
 * callback that opens ImageDisplayActivity with every image URL in the list.
 */
package br.com.mibevel.base.product.slider

import android.content.Context
import android.content.Intent

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

import br.com.mibevel.base.ImageDisplayActivity

class ProductViewPagerAdapter(
    fragmentActivity: FragmentActivity,
    private val pages: List<MediaType>,
    private val itsActivity: Boolean,
    private val context: Context
) : FragmentStateAdapter(fragmentActivity) {

    /**
     * One page is shown for each list entry, so an empty list shows no pages.
     */
    override fun getItemCount(): Int = pages.size

    /**
     * FragmentStateAdapter calls this only when a position needs a fragment; it keeps created
     * fragments and saves their state.
     */
    override fun createFragment(position: Int): Fragment =
        when (pages[position]) {
            is MediaType.Video -> ProductVideoViewPagerFragment.newInstance(pages[position].url)
            is MediaType.Image -> ProductImageViewPagerFragment.newInstance(
                args = ProductImageViewPagerFragment.Args(pages[position].url, itsActivity),
                onClick = { // Lambda para o onClick
                    context.startActivity(
                        Intent(context, ImageDisplayActivity::class.java).apply {
                            // Only Image entries are kept, in list order: for [Image a, Video v,
                            // Image b] the result is ["a", "b"], and the index of the tapped page
                            // is not sent.
                            val imageUrls = pages.filterIsInstance<MediaType.Image>().map { it.url }
                            putExtra("images", imageUrls.toTypedArray())
                        }
                    )
                }
            )
        }

    /**
     * Because the class is sealed, the when in createFragment covers both subclasses without an
     * else branch.
     */
    sealed class MediaType(val url: String) {
        class Video(url: String) : MediaType(url)
        class Image(url: String) : MediaType(url)
    }
}
