/*
 * Small View helpers for visibility, direct children and padding. The visible property maps false
 * to GONE, so a view set to INVISIBLE also reads back as false.
 */
package br.com.mibevel.utils.ui.extensions

import android.view.View
import android.view.ViewGroup
import androidx.annotation.Px

fun View.gone() {
    this.visibility = View.GONE
}

fun View.visible() {
    this.visibility = View.VISIBLE
}

fun View.invisible() {
    this.visibility = View.INVISIBLE
}

fun View.isVisible(): Boolean {
    return this.visibility == View.VISIBLE
}

var View.visible : Boolean
    get() = this.isVisible()
    set(value) {
        when {
            value -> this.visible()
            else -> this.gone()
        }
    }

/**
 * A new list is built on each read. It holds only direct children in index order. getChildByType
 * filters this same list, so nested views are not searched.
 */
val ViewGroup.child: List<View>
    get() {
        if (childCount == 0) {
            return emptyList()
        }

        return (0 until childCount).map { i -> getChildAt(i) }
    }

inline fun <reified T : View> ViewGroup.getChildByType(): List<T> {
    return this.child.filterIsInstance<T>()
}

fun View.updatePadding(
    @Px left: Int = paddingLeft,
    @Px top: Int = paddingTop,
    @Px right: Int = paddingRight,
    @Px bottom: Int = paddingBottom
) { setPadding(left, top, right, bottom) }
