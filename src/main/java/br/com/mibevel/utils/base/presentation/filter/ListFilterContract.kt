/*
 * A generic filter pair: the presenter gets the full list and searches or resets it, and the view
 * shows matches, an empty state or autocomplete loading.
 */
package br.com.mibevel.utils.base.presentation.filter

interface ListFilterContract {

    interface View<T> {
        fun showItemList(items: List<T>)
        fun showEmptyItemList()
        fun showAutoCompleteLoading()
        fun dismissAutoCompleteLoading()
    }

    interface Presenter<T> {
        fun init(list: List<T>)
        fun search(query: String, fromSuggestion: Boolean)
        fun reset()
    }
}
