package br.com.mibevel.store.lojaspompeia.card.controller

import android.content.Context
import android.content.Intent
import androidx.annotation.Keep
import br.com.mibevel.redirect.utils.RedirectSimpleController
import br.com.mibevel.store.lojaspompeia.card.presentation.cardlist.CardListActivity

/**
 * The store card (POMPEIA_CARD): the saved cards, which open the card login when there are none.
 */
@Keep
class PompeiaCardController : RedirectSimpleController() {
    override fun createRedirectIntent(context: Context, param: Any?): Intent = Intent(context, CardListActivity::class.java)
}
