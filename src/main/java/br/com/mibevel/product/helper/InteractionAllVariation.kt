/*
 * Picks the SKU whose variations match a chosen default, size and color value. For each SKU it
 * checks whether the first entry under "Default", "Cor" or "Cores", and "Tamanho" or "Tamanhos"
 * contains the chosen value. It then counts how many of the product's ordered variations, by type
 * 0, 1 or 2, were matched. A SKU that matches all of them is selected, and when several do, the
 * last one is returned.
 */
package br.com.mibevel.product.helper

import br.com.mibevel.provider.model.Product
import br.com.mibevel.provider.model.Sku

class InteractionAllVariation {
    companion object {

        const val MATCH = "match"

        /**
         * Retorna a skus baseado em uma seleção de variação.
         *
         * @param product produto pai das SKU.
         * @param variationDefaultValue valor da variation.
         * @param variationSizeValue valor da variation.
         * @param variationColorValue valor da variation.
         */
        fun returnSelectedSkuByVariations(product: Product,
                                          variationDefaultValue: String?,
                                          variationSizeValue: String?,
                                          variationColorValue: String?): Sku? {
            // If no SKU matches, the result is this fresh Sku() rather than null. If
            // OrderedVarations is empty, every SKU passes the count check and the last SKU is
            // returned.
            var selectedSku: Sku? = Sku()
            for (sku in product.Skus) {
                val isDefaultEmpty = sku.variations?.get("Default").isNullOrEmpty()

                // A SKU has a color when either key holds a non-empty list; below, the singular
                // key is tried before the plural one.
                val isColorEmpty = sku.variations?.get("Cor").isNullOrEmpty() && sku.variations?.get("Cores").isNullOrEmpty()
                val isSizeEmpty = sku.variations?.get("Tamanho").isNullOrEmpty() && sku.variations?.get("Tamanhos").isNullOrEmpty()

                val colorResult: String? = if(!isColorEmpty && variationColorValue != null) {
                    if(sku.variations?.get("Cor")?.getOrNull(0)?.contains(variationColorValue) == true) MATCH
                    else if(sku.variations?.get("Cores")?.getOrNull(0)?.contains(variationColorValue) == true) MATCH
                    else null
                } else null

                val sizeResult: String? = if(!isSizeEmpty && variationSizeValue != null) {
                    if(sku.variations?.get("Tamanho")?.getOrNull(0)?.contains(variationSizeValue) == true) MATCH
                    else if(sku.variations?.get("Tamanhos")?.getOrNull(0)?.contains(variationSizeValue) == true) MATCH
                    else null
                } else null

                val defaultResult: String? = if(!isDefaultEmpty && variationDefaultValue != null) {
                    if(sku.variations?.get("Default")?.get(0)?.contains(variationDefaultValue) == true) MATCH
                    else null
                } else null

                // Type 2 counts the color result, 1 the size result and 0 the default result. For
                // example, with types [2, 1] and only the color matching, the count is 1, not 2,
                // so this SKU is skipped.
                var isMatchAll = 0
                for(variation in product.OrderedVarations) {
                    if(variation.type == 2 && colorResult?.contains(MATCH) == true)
                        isMatchAll += 1
                    if(variation.type == 1 && sizeResult?.contains(MATCH) == true)
                        isMatchAll += 1
                    if(variation.type == 0 && defaultResult?.contains(MATCH) == true)
                        isMatchAll += 1
                }

                // There is no break, so a later fully matching SKU replaces an earlier one.
                if(product.OrderedVarations.size == isMatchAll) selectedSku = sku
            }

            return selectedSku
        }
    }
}
