/*
 * Pages through one InAppBrowserFragment per album photo that has HTML, using a
 * FragmentStatePagerAdapter. addAlbumPhotos converts and appends to a single list and then
 * notifies, and getCount and getItem both read that list.
 */
package br.com.mibevel.album.presentation.detail

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import br.com.mibevel.album.model.AlbumPhoto
import br.com.mibevel.browser.presentation.browser.InAppBrowserFragment

class AlbumBaseDetailFragmentAdapter(
    var listener: AlbumBaseDetailAdapter.Listener,
    fragmentManager: FragmentManager
) : FragmentStatePagerAdapter(fragmentManager) {
    private val inAppBrowserFragmentList = mutableListOf<InAppBrowserFragment>()

    override fun getItem(position: Int): InAppBrowserFragment {
        // The position indexes the stored fragment list directly.
        return inAppBrowserFragmentList.filterNotNull()[position]
    }

    override fun getCount(): Int {
        return inAppBrowserFragmentList.size
    }

    fun addAlbumPhotos(albumPhotoList: List<AlbumPhoto>) {
        // Photos whose html is null are dropped, so page positions don't match input order: three
        // photos where the second has no html give two pages.
        inAppBrowserFragmentList.addAll(
            albumPhotoList
                .asSequence()
                .filter { it.html != null }
                .map(::toInAppBrowserFragment)
                .toList()
        )
        notifyDataSetChanged()
    }
}
