package br.com.mibevel.base.utils

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Asks for more items once a list is scrolled to its last item, unless a page is loading or the
 * last one has come.
 */
abstract class PaginationListener(private val layoutManager: LinearLayoutManager) : RecyclerView.OnScrollListener() {

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        if (isLoading() || isLastPage()) return
        val last = layoutManager.findLastVisibleItemPosition()
        if (last >= 0 && last >= layoutManager.itemCount - 1) loadMoreItems()
    }

    abstract fun getTotalPageCount(): Int

    abstract fun loadMoreItems()

    abstract fun isLoading(): Boolean

    abstract fun isLastPage(): Boolean
}
