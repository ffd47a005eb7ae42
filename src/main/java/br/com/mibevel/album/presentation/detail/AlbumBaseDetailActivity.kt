/*
 * Shows an album's photos in a swipeable pager and asks the presenter for more as the user nears
 * the end of what is loaded. onCreate reads the album from a JSON intent extra, wires the pager
 * and arrow buttons, then starts the presenter either from the album id or from saved state. The
 * presenter answers through addPhotoList, which picks a view-based adapter or a fragment-based one
 * and installs it on the pager with the first batch. Page position, full-screen mode and presenter
 * state survive recreation, and subclasses supply the share button's icon, title and text.
 */
package br.com.mibevel.album.presentation.detail

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.TextView

import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import br.com.mibevel.album.R
import br.com.mibevel.album.model.AlbumItem
import br.com.mibevel.album.model.AlbumPhoto
import br.com.mibevel.browser.presentation.browser.InAppBrowserFragment
import br.com.mibevel.cart.utils.CartProductActivityHelper
import br.com.mibevel.product.dialog.ChooseQuantitySkuDialog
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.Product
import br.com.mibevel.provider.model.Sku
import br.com.mibevel.provider.utils.ServiceObserver
import br.com.mibevel.utils.ui.MibevelBaseActivity
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.extensions.invisible
import br.com.mibevel.utils.ui.extensions.setIcon
import br.com.mibevel.utils.ui.extensions.visible
import br.com.mibevel.utils.ui.helper.ImageShareHelper

import com.google.gson.Gson

abstract class AlbumBaseDetailActivity : MibevelBaseActivity(), AlbumBaseDetailContract.View,
        AlbumBaseDetailAdapter.Listener, InAppBrowserFragment.HandleCustomUriListener {

    /**
     * Lateinit and first used inside onCreate, so it must be assigned before that call reaches
     * presenter.init.
     */
    protected lateinit var presenter: AlbumBaseDetailContract.Presenter

    /**
     * Adapter that actually holds the loaded photos; it stays null until the first addPhotoList,
     * and its count drives paging and the next button.
     */
    private var actualAdapter: PagerAdapter? = null

    private val pager: ViewPager by lazy { findViewById<ViewPager>(R.id.album_base_detail_pager) }
    private val adapter: AlbumBaseDetailAdapter by lazy { AlbumBaseDetailAdapter(this) }
    private val fragmentAdapter: AlbumBaseDetailFragmentAdapter by lazy {
        AlbumBaseDetailFragmentAdapter(
            this,
            supportFragmentManager
        )
    }
    private val navigation: View by lazy { findViewById<View>(R.id.album_base_detail_navigation) }
    private val pageNumber: TextView by lazy { findViewById<TextView>(R.id.album_base_detail_page) }
    private val nextButton: View by lazy { findViewById<View>(R.id.album_base_detail_right_button) }
    private val backButton: View by lazy { findViewById<View>(R.id.album_base_detail_left_button) }
    private val shareHelper: ImageShareHelper by lazy { ImageShareHelper(this) }
    /**
     * Copy of the photos handed to the fragment adapter, kept so sharing can index them by pager
     * position.
     */
    private val fragmentPhotos = mutableListOf<AlbumPhoto>()

    /**
     * Loads more when the selected page is within this many pages of the last loaded one: with 20
     * loaded, selecting position 15 calls loadMore.
     */
    private val THRESHOLD = 5
    private var isFullScreen = false
    /**
     * Total photo count reported by the presenter; paging stops once the adapter count equals it.
     */
    private var total: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_album_base_detail)
        setDisplayHomeAsUpEnabled(true)

        // A parse exception or a null result finishes the activity and returns before any view is
        // wired.
        val item = try {
            Gson().fromJson(intent.getStringExtra(EXTRA_ALBUM_ITEM) ?: "", AlbumItem::class.java)
        } catch (e: Exception) {
            null
        } ?: run {
            finish()
            return
        }

        // Attached up front so pager.adapter is never null when addPhotoList reads its count.
        pager.adapter = adapter
        pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                // Nothing more is requested once the adapter holds all total items.
                if (actualAdapter == null || actualAdapter?.count != total) {
                    // With no adapter yet the threshold is 0, so any selected position requests
                    // photos.
                    if (position >= (actualAdapter?.let { it.count - THRESHOLD } ?: 0)) {
                        loadMore()
                    }
                }
                updatePageNumber(position)
            }
        })
        nextButton.setOnClickListener { pager.arrowScroll(ViewPager.FOCUS_RIGHT) }
        backButton.setOnClickListener { pager.arrowScroll(ViewPager.FOCUS_LEFT) }

        title = item.name

        if (savedInstanceState == null) {
            presenter.init(item.id)
        } else {
            presenter.init(savedInstanceState)
            pager.currentItem = savedInstanceState.getInt(EXTRA_ALBUM_PAGE_NUMBER, 0)
            // Stored flag is inverted here so the toggle below flips it back and reapplies the
            // window flags and view visibility for the saved mode.
            isFullScreen = !savedInstanceState.getBoolean(EXTRA_ALBUM_IS_FULL_SCREEN, false)
            toggleScreenMode() // trigger action
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        if (hasShareButton()) {
            // The item's click is consumed by returning true after starting the share.
            menu?.add(shareButtonTitle())?.apply {
                setIcon(this@AlbumBaseDetailActivity, shareButtonIcon())
                setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
                setOnMenuItemClickListener {
                    onShareClick()
                    true
                }
            }
        }
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The share helper gets the result first; when it claims the request code, super is
        // skipped.
        if (shareHelper.onActivityResult(requestCode)) return
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Saved together with the page index and full-screen flag; onCreate's restore branch reads
        // all three.
        presenter.saveState(outState)
        outState.putInt(EXTRA_ALBUM_PAGE_NUMBER, pager.currentItem)
        outState.putBoolean(EXTRA_ALBUM_IS_FULL_SCREEN, isFullScreen)
        super.onSaveInstanceState(outState)
    }

    override fun onInitError() {
        finish()
    }

    override fun addPhotoList(photos: List<AlbumPhoto>, total: Int) {
        // The first photo alone decides the adapter for the whole batch: no html means the view
        // adapter, otherwise the fragment adapter.
        if (photos[0].html == null) {
            actualAdapter = adapter
            adapter.addPhotos(photos)
        } else {
            actualAdapter = fragmentAdapter
            fragmentAdapter.addAlbumPhotos(photos)
            // Only photos with html are kept, matching what the fragment adapter shows.
            fragmentPhotos.addAll(photos.filter { it.html != null })
        }

        // The pager switches adapters only while its current one is empty, i.e. on the first
        // batch; later batches extend the same adapter.
        if (pager.adapter?.count!! <= 0) {
            pager.adapter = actualAdapter
        }
        this.total = total
        // Refreshes the number and arrows because the loaded count has changed.
        updatePageNumber()
    }

    override fun notifyPhotoUpdate() {
        actualAdapter?.notifyDataSetChanged()
    }

    override fun loadMore() {
        presenter.loadMore()
    }

    override fun toggleScreenMode() {
        if (isFullScreen) {
            stopFullScreenMode()
        } else {
            startFullScreenMode()
        }
    }

    private fun startFullScreenMode() {
        isFullScreen = true
        // The two window flags conflict, so one is cleared before the other is added;
        // stopFullScreenMode does the reverse.
        window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        toolbar.gone()
        navigation.gone()
    }

    private fun stopFullScreenMode() {
        isFullScreen = false
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        window.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
        toolbar.visible()
        navigation.visible()
    }

    /**
     * Shows a 1-based number; position 0 shows "1" and hides back, and with 10 loaded, position 9
     * gives 10, not below 10, so next is hidden.
     */
    private fun updatePageNumber(position: Int = pager.currentItem) {
        val newPosition = position + 1

        pageNumber.text = (newPosition).toString()
        if (position == 0) {
            backButton.invisible()
        } else {
            backButton.visible()
        }
        if (newPosition < (actualAdapter?.count ?: 0)) {
            nextButton.visible()
        } else {
            nextButton.invisible()
        }
    }

    override fun showProductDialog(product: Product) {
        // On selection the product is added to the cart; the dialog closes only on success, and an
        // error is shown while it stays open.
        val productDialog = ChooseQuantitySkuDialog.create(this, null, product, ChooseQuantitySkuDialog.Type.CART)
        productDialog.listener = object : ChooseQuantitySkuDialog.Listener {
            override fun onSelected(product: Product, sku: Sku, quantity: Int) {
                CartProductActivityHelper(this@AlbumBaseDetailActivity).addProduct(
                    product,
                    sku,
                    quantity,
                    object : ServiceObserver<Cart>(Cart::class.java) {
                        override fun onSuccess(result: Cart) {
                            productDialog.dismiss()
                        }

                        override fun onError(error: MibevelError) {
                            showError(error)
                        }
                    })
            }
        }
        productDialog.show()
    }

    override fun handleCustomUri(customUri: Uri) {
        // Braces are stripped from the id, so "{123}" becomes "123"; a missing or empty id does
        // nothing.
        val id = customUri.getQueryParameter("id")
            ?.replace("{", "")
            ?.replace("}", "")
        if (!id.isNullOrEmpty()) {
            showLoadingDialog()
            presenter.searchProductById(id)
        }
    }

    private fun onShareClick() {
        shareHelper.shareText = shareText()
        // Uses the list matching the adapter now in the pager, indexed by the current page; a
        // photo without a url is not shared.
        val photos = if (pager.adapter === adapter) adapter.getPhotos() else fragmentPhotos
        photos[pager.currentItem].url?.let { shareHelper.share(it) }
    }

    // Override

    /**
     * Define if toolbar will have a share button. Default: true
     */
    open fun hasShareButton() = true

    /**
     * Define the share button icon
     */
    protected abstract fun shareButtonIcon(): Int

    /**
     * Define the share button title
     */
    protected abstract fun shareButtonTitle(): String

    /**
     * Define the share text
     */
    protected abstract fun shareText(): String


    /**
     * EXTRA_ALBUM_ITEM is public so callers can put the album JSON in the intent; the other two
     * are bundle keys used only here.
     */
    companion object {

        const val EXTRA_ALBUM_ITEM = "ExtraAlbumItem"

        private const val EXTRA_ALBUM_PAGE_NUMBER = "ExtraAlbumPageNumber"
        private const val EXTRA_ALBUM_IS_FULL_SCREEN = "ExtraAlbumIsFullScreen"
    }
}
