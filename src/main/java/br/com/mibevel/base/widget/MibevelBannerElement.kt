package br.com.mibevel.base.widget

import br.com.mibevel.provider.model.Redirect

/**
 * A banner element of a page.
 */
interface MibevelBannerElement {
    interface Listener {
        fun onBannerClick(redirect: Redirect?)
    }
}
