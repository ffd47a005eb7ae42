package br.com.mibevel.brandspage.controller

import android.content.Context
import android.content.Intent
import br.com.mibevel.brandspage.domain.Brand
import br.com.mibevel.brandspage.presentation.brandpage.BrandPageActivity
import br.com.mibevel.brandspage.repository.BrandRepository
import br.com.mibevel.provider.model.Redirect
import br.com.mibevel.redirect.utils.RedirectSimpleController

/**
 * Selects the brand of the redirect (contentUrl its id, title its name) and opens its page.
 */
class BrandPageController : RedirectSimpleController() {
    override fun createRedirectIntent(context: Context, param: Any?): Intent {
        BrandRepository.selectedBrand = (param as? Redirect)?.let { redirect ->
            redirect.contentUrl?.toIntOrNull()?.let { Brand(it, redirect.title.orEmpty()) }
        }
        return Intent(context, BrandPageActivity::class.java)
    }
}
