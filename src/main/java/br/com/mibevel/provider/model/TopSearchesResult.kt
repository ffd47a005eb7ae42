/*
 * Wraps a list of TopSearchResult entries in one searches property.
 */
package br.com.mibevel.provider.model

data class TopSearchesResult(
        val searches: List<TopSearchResult>)
