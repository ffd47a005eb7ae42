/*
 * Defines how home content is requested, with no id and cache use as defaults, and hands out the
 * shared HomeRepository instance.
 */
package br.com.mibevel.home.manager

import br.com.mibevel.provider.model.Home
import br.com.mibevel.provider.utils.ServiceObserver

interface HomeManager {

    fun getHome(id: String? = null, cache: Boolean = true, callback: ServiceObserver<Home>?)

    companion object {
        fun getInstance(): HomeManager {
            return HomeRepository.getInstance()
        }
    }
}
