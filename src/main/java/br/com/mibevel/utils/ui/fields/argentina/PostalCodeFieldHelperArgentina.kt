package br.com.mibevel.utils.ui.fields.argentina

import br.com.mibevel.utils.ui.fields.equador.PostalCodeFieldHelperEquador

/**
 * Argentina takes the localized postal-code mask and messages, as Ecuador does.
 */
typealias PostalCodeFieldHelperArgentina = PostalCodeFieldHelperEquador
