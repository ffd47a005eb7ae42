/*
 * Loads the selected brand's detail and then its product list on the IO dispatcher, and reports
 * each result or error to the view on the main thread. Both loads read the brand from the static
 * selection in BrandRepository. loadProductList stores its products in the brandDetail saved by
 * loadBrand, so if loadBrand has not yet finished, brandDetail is null and the view receives an
 * empty list.
 */
package br.com.mibevel.brandspage.presentation.brandpage

import android.content.Context
import br.com.mibevel.brandspage.R
import br.com.mibevel.brandspage.domain.BrandDetail
import br.com.mibevel.brandspage.repository.BrandRepository
import br.com.mibevel.service.MibevelApplication
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class BrandPagePresenter(val view: BrandPageContract.View) : BrandPageContract.Presenter {

    private val repository = BrandRepository()
    /**
     * Written on an IO thread by loadBrand and later updated by loadProductList.
     */
    var brandDetail: BrandDetail? = null

    override fun loadBrand() {
        val brandId = BrandRepository.selectedBrand?.id
        if (brandId != null) {
            view.showLoading()
            // The repository call runs off the main thread, and the view calls switch back to Main
            // because Android views must be touched there.
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    brandDetail = repository.getBrandDetail(brandId)
                    withContext(Dispatchers.Main) {
                        view.showBrand(brandDetail!!)
                    }
                } catch (e: Throwable) {
                    // A throwable with no message reaches the view as an empty string.
                    withContext(Dispatchers.Main) { view.showError(e.message ?: "") }
                }
            }
        } else {
            view.showError(getContext().getString(R.string.no_brand_selected))
        }
    }

    override fun getBrandName(): String {
        return BrandRepository.selectedBrand?.name ?: ""
    }

    override fun loadProductList() {
        val brandName = BrandRepository.selectedBrand?.name
        if (brandName != null) {
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    val productList = repository.getBrandProductList(brandName)
                    // When brandDetail is null, this assignment is skipped and the products are
                    // not kept.
                    brandDetail?.productList = productList
                    withContext(Dispatchers.Main) {
                        view.showProductList(brandDetail?.productList ?: emptyList())
                    }
                } catch (e: Throwable) {
                    withContext(Dispatchers.Main) { view.showError(e.message ?: "") }
                }
            }
        } else {
            view.showError(getContext().getString(R.string.no_brand_name_selected))
        }
    }

    private fun getContext(): Context {
        return MibevelApplication.getInstance()
    }
}
