/*
 * setViewsToUse inflates the handle and bubble into this view, and setRecyclerView attaches a
 * scroll listener; both must run before anything moves. When the list scrolls, the handle follows
 * the list's scroll fraction. A touch down or move selects the handle, shows the bubble, puts the
 * handle under the finger and scrolls the list to the matching position. Lifting or cancelling the
 * touch deselects the handle and hides the bubble.
 */
package br.com.mibevel.brandspage.libs

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * A handle beside a list that follows its scroll and, dragged, scrolls it; while dragging, a bubble
 * shows the text the adapter gives for the position (BubbleTextGetter).
 */
class RecyclerViewFastScroller @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {

    interface BubbleTextGetter {
        fun getTextToShowInBubble(position: Int): String
    }

    private var recyclerView: RecyclerView? = null
    private var bubble: TextView? = null
    private var handle: View? = null

    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            // Skipped while dragging, because the touch handler places the handle itself and the
            // two would fight.
            if (handle?.isSelected == true) return
            val offset = recyclerView.computeVerticalScrollOffset()
            // Range is how far the list can scroll; offset 300 of a range of 1200 in a 400px view
            // puts the handle at y 100.
            val range = recyclerView.computeVerticalScrollRange() - recyclerView.computeVerticalScrollExtent()
            setHandlePosition(if (range > 0) height * offset.toFloat() / range else 0f)
        }
    }

    init {
        orientation = HORIZONTAL
        clipChildren = false
    }

    fun setViewsToUse(@LayoutRes layoutId: Int, @IdRes bubbleId: Int, @IdRes handleId: Int) {
        LayoutInflater.from(context).inflate(layoutId, this, true)
        bubble = findViewById<TextView>(bubbleId).apply { visibility = INVISIBLE }
        handle = findViewById(handleId)
    }

    fun setRecyclerView(recyclerView: RecyclerView) {
        // Detaches from any earlier list, so only one list drives the handle.
        this.recyclerView?.removeOnScrollListener(scrollListener)
        this.recyclerView = recyclerView
        recyclerView.addOnScrollListener(scrollListener)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Before setViewsToUse there is no handle, so touches fall through to the default
        // handling.
        val handle = handle ?: return super.onTouchEvent(event)
        when (event.action) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                handle.isSelected = true
                bubble?.visibility = VISIBLE
                setHandlePosition(event.y)
                scrollTo(event.y)
                // Returning true on down keeps the later move and up events coming to this view.
                return true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                handle.isSelected = false
                bubble?.visibility = INVISIBLE
                return true
            }
        }
        return super.onTouchEvent(event)
    }

    private fun scrollTo(y: Float) {
        val list = recyclerView ?: return
        val count = list.adapter?.itemCount ?: 0
        if (count == 0 || height == 0) return
        // Maps the touch height to an item index: y 100 in a 400px view with 50 items gives 12,
        // clamped to 0..49.
        val position = ((y / height) * count).toInt().coerceIn(0, count - 1)
        (list.layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(position, 0)
        (list.adapter as? BubbleTextGetter)?.let { bubble?.text = it.getTextToShowInBubble(position) }
    }

    /**
     * Centres the handle on y and keeps it inside the view: a handle 40 high in a 400px view goes
     * to 0 for y 10 and to 360 for y 390.
     */
    private fun setHandlePosition(y: Float) {
        val handle = handle ?: return
        handle.y = (y - handle.height / 2).coerceIn(0f, (height - handle.height).toFloat())
        // Centres the bubble on the handle's middle, also clamped inside the view.
        bubble?.let { it.y = (handle.y + handle.height / 2 - it.height / 2).coerceIn(0f, (height - it.height).toFloat()) }
    }
}
