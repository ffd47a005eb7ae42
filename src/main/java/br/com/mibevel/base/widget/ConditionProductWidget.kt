/*
 * Product condition bar built entirely in the constructor. It inflates a layout whose image is
 * chosen from the product's condition scale, and a label that toggles a dropdown list describing
 * the six condition grades. The dropdown always shows the same fixed list, whatever the product's
 * own scale is. The descriptions run from most worn to new, in the same order as the scale
 * constants.
 */
package br.com.mibevel.base.widget

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.mibevel.base.R
import br.com.mibevel.base.adapter.ProductConditionAdapter
import br.com.mibevel.provider.model.Product
import br.com.mibevel.provider.model.ProductCondition
import br.com.mibevel.utils.ui.extensions.invisible

@SuppressLint("ViewConstructor")
class ConditionProductWidget(
        context: Context,
        product: Product
) : LinearLayout(context) {
    /**
     * Values matched against product.ConditionScale below; each one selects a single condition
     * drawable.
     */
    companion object {
        const val NOT_SO_NEW = 0
        const val USED = 1
        const val GOOD_STATE = 2
        const val GREAT = 3
        const val EXCELLENT_STATE = 4
        const val NEVER_USED = 5
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.widget_condition_bar, this).apply {
            val conditionImage = findViewById<ImageView>(R.id.condition_bar_image)
            val conditionText = findViewById<TextView>(R.id.txt_condition_dropdown)
            val conditionList = findViewById<RecyclerView>(R.id.recyclerview_product_condition_dropdown)

            conditionList.setHasFixedSize(true)

            val linearLayoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            // stackFromEnd anchors items to the bottom of the list, so a short list lines up with
            // its end instead of its start.
            linearLayoutManager.stackFromEnd = true
            conditionList.layoutManager = linearLayoutManager
            // Listed in scale order 0 to 5, so each index matches the constant of the same grade
            // above. The adapter still receives every entry, not just the product's grade.
            val productConditionList = listOf(
                    ProductCondition("NOT SO NEW", "A peça contém marcas de uso expressivas, manchas e ou danos."),
                    ProductCondition("USADO", "A peça apresenta marcas de uso e desgastes."),
                    ProductCondition("BOM ESTADO", "A peça se encontra em estado satisfatório, com leves marcas de uso aparentes."),
                    ProductCondition("ÓTIMO", "A peça se encontra em ótimo estado, com levíssimas marcas de uso."),
                    ProductCondition("EXCELENTE ESTADO", "A peça se encontra em excelente estado, muito bem conservada."),
                    ProductCondition("NUNCA USADO", "Peça nova, encontra-se em perfeito estado.")
            )

            conditionList.adapter = ProductConditionAdapter(productConditionList)

            conditionText.let {
                it.setOnClickListener {
                    // A GONE list is shown with the minus icon and shifted up 15px. Any other
                    // state hides it with the plus icon and shifts it down 15px. The first tap
                    // therefore opens the list only if the layout starts it as GONE.
                    if (conditionList.visibility == View.GONE) {
                        conditionText.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getDrawable(R.drawable.ic_minor), null)
                        conditionList.visibility = View.VISIBLE
                        conditionList.translationY = -15f

                    } else {
                        conditionList.visibility = View.GONE
                        conditionText.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getDrawable(R.drawable.ic_plus), null)
                        conditionList.translationY = 15f
                    }
                }
            }

            // Each scale from 0 to 5 sets its own drawable. Any other value, such as 6 or -1,
            // hides the image through invisible().
            when (product.ConditionScale) {
                NOT_SO_NEW -> conditionImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.condition_not_so_new))
                USED -> conditionImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.condition_used))
                GOOD_STATE -> conditionImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.conditon_good_state))
                GREAT -> conditionImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.condition_great))
                EXCELLENT_STATE -> conditionImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.condition_excellent))
                NEVER_USED -> conditionImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.condition_never_used))
                else -> {
                    conditionImage.invisible()
                }
            }
        }
    }
}
