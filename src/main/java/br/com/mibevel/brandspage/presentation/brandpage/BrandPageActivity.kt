/*
 * Shows a brand's page. onCreate sets the title from the presenter and asks it to load the brand,
 * and the presenter answers through the contract's View methods. showBrand fills the description
 * and banner, then requests products, so the carousel is built only after a brand has been shown.
 * While loading, the progress bar replaces the content. Long descriptions collapse to five lines,
 * with a toggle between show-more and show-less labels.
 */
package br.com.mibevel.brandspage.presentation.brandpage

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.mibevel.brandspage.R
import br.com.mibevel.brandspage.domain.BrandDetail
import br.com.mibevel.brandspage.model.BrandProductDataResponse
import br.com.mibevel.utils.ui.MibevelBaseActivity
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.extensions.visible
import com.bumptech.glide.Glide

class BrandPageActivity : MibevelBaseActivity(), BrandPageContract.View {

    /**
     * Each view is looked up on first access, so none of them may be used before setContentView
     * runs in onCreate.
     */
    private val cl_content by lazy { findViewById<View>(R.id.cl_content) }
    private val tv_description by lazy { findViewById<TextView>(R.id.tv_description) }
    private val ll_show by lazy { findViewById<LinearLayout>(R.id.ll_show) }
    private val iv_banner by lazy { findViewById<ImageView>(R.id.iv_banner) }
    private val pg_loading by lazy { findViewById<ProgressBar>(R.id.pg_loading) }
    private val rv_carousel by lazy { findViewById<RecyclerView>(R.id.rv_carousel) }

    private var adapter: HorizontalCarouselAdapter? = null

    /**
     * Built on first use, with this activity as its view.
     */
    private val presenter: BrandPageContract.Presenter by lazy {
        BrandPagePresenter(this)
    }


    /**
     * False means the description is collapsed to descriptionMaxLines.
     */
    private var extendedDescription: Boolean = false

    private val descriptionMaxLines = 5

    private var showMoreText = ""

    private var showLessText = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_brand_page)

        // Both labels are read once here, so the click listener only swaps cached strings.
        showLessText = resources.getString(R.string.show_less)
        showMoreText = resources.getString(R.string.show_more)

        title = presenter.brandName
        setDisplayHomeAsUpEnabled(true)

        presenter.loadBrand()
    }

    override fun showBrand(brand: BrandDetail) {
        cl_content.visible()

        if (brand.description.isNotEmpty()) {
            tv_description.text = brand.description
            // The line count is only known once the text has been laid out
            tv_description.post {
                // Collapse only when the laid-out text exceeds five lines; shorter descriptions
                // keep no line limit and no show-more control.
                if (tv_description.lineCount > descriptionMaxLines) {
                    ll_show.visible()
                    tv_description.maxLines = descriptionMaxLines

                    ll_show.setOnClickListener {
                        // The first click sets this to true, which shows the show-less label and
                        // removes the line limit; the next click restores five lines.
                        extendedDescription = !extendedDescription

                        findViewById<TextView>(R.id.tv_show).text =
                            if (extendedDescription) showLessText else showMoreText
                        // Integer.MAX_VALUE in practice removes the line limit.
                        tv_description.maxLines =
                            if (extendedDescription) Integer.MAX_VALUE else descriptionMaxLines
                    }
                }
            }
        } else {
            // Hides the whole description block, toggle included.
            findViewById<View>(R.id.cl_description).gone()
        }


        if (brand.imageUrl.isNotEmpty()) {
            // Glide bound to this activity is cleared with the activity's lifecycle; a brand that
            // answers after the activity is destroyed starts no load.
            if (!isDestroyed) Glide.with(this)
                .load(brand.imageUrl)
                .into(iv_banner)
        } else {
            iv_banner.gone()
        }

        // Chains the second load, so products are requested only once a brand has arrived.
        presenter.loadProductList()
    }

    override fun showLoading() {
        pg_loading.visible()
        // The content stays hidden until showBrand makes it visible again.
        cl_content.gone()
    }

    override fun dismissLoading() {
        pg_loading.gone()
    }

    override fun showError(message: String) {
        // Only the progress bar is hidden; the message is not displayed.
        dismissLoading()
    }

    /**
     * Each call builds a new horizontal layout manager and adapter, replacing any earlier list.
     */
    override fun showProductList(productList: List<BrandProductDataResponse>) {
        dismissLoading()
        val llm = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        adapter = HorizontalCarouselAdapter(context, productList)
        rv_carousel.layoutManager = llm
        rv_carousel.adapter = adapter
    }

}
