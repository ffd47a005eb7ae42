/*
 * Builds the SearchResultActivity Intent by testing param's type in order. A SearchCriteria, or a
 * brand redirect turned into one, is sent as serialized criteria. A Redirect, plain or wrapped in
 * RedirectWithCustomString, is sent as a category. Any other param, including null, yields an
 * Intent with no extras.
 */
package br.com.mibevel.search.controller

import android.content.Context
import android.content.Intent
import androidx.annotation.Keep
import br.com.mibevel.provider.model.Redirect
import br.com.mibevel.provider.model.RedirectWithBrandId
import br.com.mibevel.provider.model.SearchCriteria
import br.com.mibevel.redirect.model.RedirectWithCustomString
import br.com.mibevel.redirect.utils.RedirectSimpleController
import br.com.mibevel.search.presentation.result.SearchResultActivity
import com.google.gson.Gson

/**
 * Opens the products found for a search (SearchCriteria), a brand, or a redirect's category
 * (its contentUrl).
 */
@Keep
class SearchResultController : RedirectSimpleController() {

    override fun createRedirectIntent(context: Context, param: Any?): Intent {
        val intent = Intent(context, SearchResultActivity::class.java)
        // Unwraps a RedirectWithCustomString first, so both the wrapped and the plain form reach
        // the category branch.
        val redirect = (param as? RedirectWithCustomString)?.redirect ?: param as? Redirect
        when {
            // Without a query, the title falls back to the EAN.
            param is SearchCriteria -> intent.putExtra(SearchResultActivity.EXTRA_CRITERIA, Gson().toJson(param))
                .putExtra(SearchResultActivity.EXTRA_TITLE, param.query ?: param.ean)
            // A brand becomes a criteria holding only its brandId, and it is titled with the
            // brand's name.
            param is RedirectWithBrandId -> intent.putExtra(SearchResultActivity.EXTRA_CRITERIA, Gson().toJson(SearchCriteria().apply { brandId = param.id }))
                .putExtra(SearchResultActivity.EXTRA_TITLE, param.name)
            // A null contentUrl is sent as an empty string; the caller's custom text, when
            // present, wins over the redirect's title.
            redirect != null -> intent.putExtra(SearchResultActivity.EXTRA_CATEGORY, redirect.contentUrl ?: "")
                .putExtra(SearchResultActivity.EXTRA_TITLE, (param as? RedirectWithCustomString)?.custom ?: redirect.title)
        }
        return intent
    }
}
