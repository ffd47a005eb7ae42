package br.com.mibevel.album

import android.view.View
import android.widget.ImageView
import androidx.viewpager.widget.ViewPager
import androidx.recyclerview.widget.RecyclerView
import br.com.mibevel.R
import br.com.mibevel.Screens
import br.com.mibevel.album.lookbook.presentation.cover.LookBookCoverActivity
import br.com.mibevel.album.lookbook.presentation.detail.LookBookDetailActivity
import br.com.mibevel.album.presentation.detail.AlbumBaseDetailFragmentAdapter
import br.com.mibevel.awaitStarted
import br.com.mibevel.awaitMain
import br.com.mibevel.base.HomeActivity
import br.com.mibevel.brandspage.presentation.brandlist.BrandListActivity
import br.com.mibevel.brandspage.presentation.brandpage.BrandPageActivity
import br.com.mibevel.browser.presentation.browser.InAppBrowserActivity
import br.com.mibevel.launch
import br.com.mibevel.pdfview.PDFViewActivity
import br.com.mibevel.texts

/**
 * The start tour's album part, from the home menu: the look book (covers, then an album's photos),
 * an album of HTML pages, the brands (list, then a brand's page), the store's page in the in-app
 * browser and a PDF opened through its redirect.
 */
fun albumTour(home: HomeActivity) {
    val covers = launch<LookBookCoverActivity>(home.tap("Look book"))
    awaitMain { covers.findViewById<View>(R.id.look_book_cover_0).findViewById<View>(R.id.look_book_cover_item_loading).takeIf { it.visibility == View.GONE } }
    Screens.show(covers)
    covers.findViewById<View>(R.id.look_book_cover_0).performClick()
    val photos = launch<LookBookDetailActivity>(covers.awaitStarted())
    awaitMain { photos.findViewById<ViewPager>(R.id.album_base_detail_pager).getChildAt(0)?.findViewById<ImageView>(R.id.album_base_detail_item_image)?.drawable }
    Screens.show(photos)

    val recipes = launch<LookBookDetailActivity>(home.tap("Receitas da estação"))
    awaitMain { (recipes.findViewById<ViewPager>(R.id.album_base_detail_pager).adapter as? AlbumBaseDetailFragmentAdapter)?.getItem(0)?.view }
    Screens.show("LookBookDetailActivity-html", recipes.window.decorView)

    val brands = launch<BrandListActivity>(home.tap("Marcas"))
    awaitMain { texts(brands.findViewById<RecyclerView>(R.id.rv_brand_list)).takeIf { it.isNotEmpty() } }
    Screens.show(brands)

    val brand = launch<BrandPageActivity>(home.tap("Serra Azul"))
    // The product images arrive through Glide; each hides its spinner when done.
    val carousel = brand.findViewById<RecyclerView>(R.id.rv_carousel)
    awaitMain { carousel.takeIf { list -> list.childCount == 3 && (0 until 3).all { list.getChildAt(it).findViewById<View>(R.id.loading).visibility == View.GONE } } }
    Screens.show(brand)

    Screens.show(launch<InAppBrowserActivity>(home.tap("Sobre a loja")))

    val pdf = launch<PDFViewActivity>(home.tap("Catálogo de verão"))
    awaitMain { pdf.findViewById<RecyclerView>(R.id.pdf_recycle_view).adapter }
    Screens.show(pdf)
}
