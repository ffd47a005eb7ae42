package br.com.mibevel.brandspage.domain

import br.com.mibevel.brandspage.model.BrandProductDataResponse

/**
 * A brand's page: its banner, its description and, once loaded, its products.
 */
class BrandDetail(
    val description: String = "",
    val imageUrl: String = "",
    var productList: List<BrandProductDataResponse>? = null
)
