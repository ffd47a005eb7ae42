/*
 * Lets a WebView pass its vertical touch scrolling to a nested-scrolling parent. On each move, the
 * parent may first take part of the distance. The page then scrolls what is left, and any distance
 * the page did not scroll is offered back to the parent.
 */
package br.com.mibevel.browser.presentation.browser

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.webkit.WebView

/**
 * A WebView that shares its vertical scroll with a scrolling parent (nested scrolling).
 */
class NestedWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : WebView(context, attrs) {

    private val consumed = IntArray(2)
    private val offset = IntArray(2)
    private var lastY = 0

    init {
        isNestedScrollingEnabled = true
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val y = event.y.toInt()
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                lastY = y
                startNestedScroll(SCROLL_AXIS_VERTICAL)
            }
            MotionEvent.ACTION_MOVE -> {
                var dy = lastY - y
                // The parent consumes part of dy before the page scrolls. For example, a dy of 30
                // with consumed[1] of 10 leaves 20 for the page.
                if (dispatchNestedPreScroll(0, dy, consumed, offset)) dy -= consumed[1]
                // The parent's scroll moved this view on screen, so lastY is shifted by that
                // offset to keep the next move's delta from counting the parent's scroll twice.
                lastY = y - offset[1]
                val before = scrollY
                val handled = super.onTouchEvent(event)
                val scrolled = scrollY - before
                // The page's own scroll is measured from the change in scrollY, and the remainder
                // goes to the parent as unconsumed. For example, 20 requested and 15 scrolled
                // leaves 5.
                dispatchNestedScroll(0, scrolled, 0, dy - scrolled, offset)
                return handled
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> stopNestedScroll()
        }
        return super.onTouchEvent(event)
    }
}
