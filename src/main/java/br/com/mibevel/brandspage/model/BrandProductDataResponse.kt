package br.com.mibevel.brandspage.model

/**
 * A product of a brand as the catalogue answers it: its items (SKUs), each with its images.
 */
class BrandProductDataResponse(val items: List<Item>? = null) {
    class Item(val images: List<Image>? = null)

    class Image(val imageUrl: String? = null)
}
