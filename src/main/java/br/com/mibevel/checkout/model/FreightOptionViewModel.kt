package br.com.mibevel.checkout.model

import br.com.mibevel.provider.model.Freight

/**
 * A freight of a group as its option list shows it.
 */
class FreightOptionViewModel(val freight: Freight)
