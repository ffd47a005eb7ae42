/*
 * Shows up to three lookbook covers. On creation it sets the layout, makes itself the click
 * listener of each cover widget and asks the presenter to load. The presenter then pushes the
 * album list back through setAlbumList. Tapping a cover opens the detail screen, with the chosen
 * item passed in the intent as JSON.
 */
package br.com.mibevel.album.lookbook.presentation.cover

import android.content.Intent
import android.os.Bundle
import android.view.View

import br.com.mibevel.album.lookbook.R
import br.com.mibevel.album.lookbook.presentation.detail.LookBookDetailActivity
import br.com.mibevel.album.model.AlbumItem
import br.com.mibevel.utils.ui.MibevelBaseActivity
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.extensions.putJsonExtra
import br.com.mibevel.utils.ui.extensions.visible

class LookBookCoverActivity : MibevelBaseActivity(), LookBookCoverContract.View, LookBookCoverWidget.Listener {

    /**
     * Lazy, so the lookups run on first use in onCreate, after setContentView. The array order
     * decides which album index each widget shows.
     */
    private val images: Array<LookBookCoverWidget> by lazy {
        arrayOf(
                findViewById<LookBookCoverWidget>(R.id.look_book_cover_0),
                findViewById<LookBookCoverWidget>(R.id.look_book_cover_1),
                findViewById<LookBookCoverWidget>(R.id.look_book_cover_2))
    }
    private val imageContainer: View by lazy{ findViewById<View>(R.id.look_book_cover_area) }

    private var presenter: LookBookCoverContract.Presenter = LookBookCoverPresenter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_look_book_cover)
        setDisplayHomeAsUpEnabled(true)
        setTitle( R.string.look_book_cover_title)

        images.forEach { it.listener = this }

        presenter.init()
    }


    override fun setAlbumList(items: List<AlbumItem>) {
        // An empty list returns before the cover area is made visible.
        if (items.isEmpty()) {
            showEmptyAlbumList()
            return
        }

        imageContainer.visible()

        // Widgets past the end of the list are hidden. For example, two items show covers 0 and 1
        // and hide cover 2, and any item after the third is ignored.
        images.forEachIndexed { index, widget ->
            if (index >= items.size) widget.gone()
            else{
                widget.visible()
                widget.setAlbumItem(items[index])
            }
        }
    }

    override fun onItemClick(item: AlbumItem) {
        val intent = Intent(this, LookBookDetailActivity::class.java)
        intent.putJsonExtra(LookBookDetailActivity.EXTRA_ALBUM_ITEM, item)
        startActivity(intent)
    }

    private fun showEmptyAlbumList() {
        // No empty state is shown yet.
    }
}
