package br.com.mibevel.album

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import br.com.mibevel.R
import br.com.mibevel.Screens
import br.com.mibevel.awaitMain
import br.com.mibevel.base.HomeActivity
import br.com.mibevel.brandspage.presentation.brandlist.BrandListActivity
import br.com.mibevel.brandspage.presentation.brandpage.BrandPageActivity
import br.com.mibevel.browser.presentation.browser.InAppBrowserActivity
import br.com.mibevel.launch
import br.com.mibevel.pdfview.PDFViewActivity
import br.com.mibevel.texts

/**
 * The start tour's album part, from the home menu: the brands (list, then a brand's page), the
 * store's page in the in-app browser and a PDF opened through its redirect.
 */
fun albumTour(home: HomeActivity) {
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
