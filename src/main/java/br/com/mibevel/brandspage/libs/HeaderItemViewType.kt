/*
 * View type ids: 0 for header rows, 1 for brand rows.
 */
package br.com.mibevel.brandspage.libs

enum class HeaderItemViewType(val index: Int) {
    HEADER(0),
    ITEM(1)
}
