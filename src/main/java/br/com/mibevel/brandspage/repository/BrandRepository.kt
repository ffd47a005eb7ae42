/*
 * Fetches the store's brand list, one brand's detail and a brand's products through a private
 * Retrofit interface, and keeps the brand chosen for the brand page in a companion field. Each
 * public method is a suspend call that returns the parsed body as it is, with no caching or
 * mapping between the API and the caller.
 */
package br.com.mibevel.brandspage.repository

import br.com.mibevel.brandspage.domain.Brand
import br.com.mibevel.brandspage.domain.BrandDetail
import br.com.mibevel.brandspage.model.BrandProductDataResponse
import br.com.mibevel.service.ServiceRetrofit
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The brands of the store; failures are thrown to the caller.
 */
class BrandRepository {

    private interface BrandApi {
        @GET("brand/list")
        suspend fun getBrandActiveList(): List<Brand>

        @GET("brand/{id}")
        suspend fun getBrandDetail(@Path("id") id: Int): BrandDetail

        @GET("brand/products")
        suspend fun getBrandProductList(@Query("name") name: String): List<BrandProductDataResponse>
    }

    /**
     * The Retrofit proxy is created once, on first use, from ServiceRetrofit's shared instance,
     * and every call after that reuses it.
     */
    private val api by lazy { ServiceRetrofit.getRetrofit().create(BrandApi::class.java) }

    suspend fun getBrandActiveList(): List<Brand> = api.getBrandActiveList()

    suspend fun getBrandDetail(id: Int): BrandDetail = api.getBrandDetail(id)

    suspend fun getBrandProductList(name: String): List<BrandProductDataResponse> = api.getBrandProductList(name)

    companion object {
        /** The brand whose page BrandPageActivity shows. */
        var selectedBrand: Brand? = null
    }
}
