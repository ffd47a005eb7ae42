/*
 * Loads the active brands off the main thread and publishes LOADING, then either success with the
 * list or error with the thrown exception, through a single MutableLiveData.
 */
package br.com.mibevel.brandspage.presentation.brandlist

import androidx.lifecycle.MutableLiveData

import br.com.mibevel.brandspage.repository.BrandRepository
import br.com.mibevel.provider.model.viewmodel.Response

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class BrandListPresenter : BrandListContract.Presenter {

    private var brandList: MutableLiveData<Response> = MutableLiveData()

    private val repository = BrandRepository()

    override fun getBrandList(): MutableLiveData<Response> {
        return brandList
    }

    override fun loadBrandList() {
        brandList.postValue(Response.loading())

        // postValue is used because this block runs on an IO thread, where setting the value
        // directly is not allowed.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val list = repository.getBrandActiveList()
                brandList.postValue(Response.success(list))
            } catch (throwable: Throwable) {
                brandList.postValue(Response.error(throwable))
            }
        }
    }
}
