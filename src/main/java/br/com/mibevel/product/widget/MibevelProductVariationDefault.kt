package br.com.mibevel.product.widget

import android.annotation.SuppressLint
import android.content.Context
import br.com.mibevel.provider.model.OrderVariation

@SuppressLint("ViewConstructor")
class MibevelProductVariationDefault(
    context: Context,
    type: OrderVariation,
    listener: Any,
    index: Int,
    showTitle: Boolean,
    canShowOptionalMessage: Boolean,
    canShowTabletSizeTable: Boolean
) : MibevelProductVariationView(context, type, listener, index, showTitle, canShowOptionalMessage)
