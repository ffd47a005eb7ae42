/*
 * On each draw, finds the header at or above the first visible row, builds it from the adapter
 * off-screen and paints it over the list. The built view is cached by header position and reused
 * until the top section changes or the adapter reports onChanged. When the next section's header
 * reaches the drawn header's bottom edge, the drawing shifts up by the overlap.
 */
package br.com.mibevel.brandspage.libs

import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * Keeps the header of the section at the top of the list drawn over it (sticky); the next header
 * pushes it up, fading it when shouldFadeOutHeader. Give the list its adapter first.
 */
class HeaderItemDecoration(
    private val parent: RecyclerView,
    private val shouldFadeOutHeader: Boolean = false,
    private val isHeader: (itemPosition: Int) -> Boolean
) : RecyclerView.ItemDecoration() {

    /**
     * Holds the header's adapter position and its laid-out view; null forces a rebuild on the next
     * draw.
     */
    private var header: Pair<Int, View>? = null

    init {
        // Registers only if an adapter is already set. Only a full onChanged clears the cache, so
        // range notifications keep the old view.
        parent.adapter?.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                header = null
            }
        })
    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val topChild = parent.getChildAt(0) ?: return
        val topPosition = parent.getChildAdapterPosition(topChild)
        if (topPosition == RecyclerView.NO_POSITION) return
        val headerView = headerView(topPosition) ?: return

        // Finds the child straddling the header's bottom edge: its bottom is below that edge and
        // its top at or above it.
        val next = (0 until parent.childCount).map { parent.getChildAt(it) }
            .firstOrNull { it.bottom > headerView.bottom && it.top <= headerView.bottom }
        val nextPosition = next?.let { parent.getChildAdapterPosition(it) } ?: RecyclerView.NO_POSITION
        // Shifts only when that child is a header other than the top row: with a header 40 high
        // and the next header's top at 25, the offset is -15.
        val offset = if (nextPosition != RecyclerView.NO_POSITION && nextPosition != topPosition && isHeader(nextPosition)) {
            next!!.top - headerView.height
        } else 0

        val count = c.save()
        c.translate(0f, offset.toFloat())
        if (shouldFadeOutHeader && offset < 0) {
            // Alpha scales with the part still shown: height 40 and offset -10 give 255*30/40 =
            // 191.
            c.saveLayerAlpha(0f, 0f, c.width.toFloat(), c.height.toFloat(), 255 * (headerView.height + offset) / headerView.height)
        }
        headerView.draw(c)
        c.restoreToCount(count)
    }

    private fun headerView(position: Int): View? {
        // Walks back from the top row to the nearest header position.
        val headerPosition = (position downTo 0).firstOrNull(isHeader) ?: return null
        header?.takeIf { it.first == headerPosition }?.let { return it.second }

        val adapter = parent.adapter ?: return null
        val holder = adapter.createViewHolder(parent, adapter.getItemViewType(headerPosition))
        adapter.bindViewHolder(holder, headerPosition)
        val view = holder.itemView
        val widthSpec = View.MeasureSpec.makeMeasureSpec(parent.width, View.MeasureSpec.EXACTLY)
        val heightSpec = View.MeasureSpec.makeMeasureSpec(parent.height, View.MeasureSpec.UNSPECIFIED)
        view.measure(
            ViewGroup.getChildMeasureSpec(widthSpec, parent.paddingLeft + parent.paddingRight, view.layoutParams?.width ?: ViewGroup.LayoutParams.MATCH_PARENT),
            ViewGroup.getChildMeasureSpec(heightSpec, parent.paddingTop + parent.paddingBottom, view.layoutParams?.height ?: ViewGroup.LayoutParams.WRAP_CONTENT)
        )
        // Lays the view out by hand at the top, after the left padding, since it is never added to
        // the list.
        view.layout(parent.paddingLeft, 0, parent.paddingLeft + view.measuredWidth, view.measuredHeight)
        header = headerPosition to view
        return view
    }
}
