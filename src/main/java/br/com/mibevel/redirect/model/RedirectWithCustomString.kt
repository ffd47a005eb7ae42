package br.com.mibevel.redirect.model

import br.com.mibevel.provider.model.Redirect

/**
 * A redirect handed on with a text of the caller's (a search term, a title).
 */
data class RedirectWithCustomString(val redirect: Redirect, val custom: String?)
