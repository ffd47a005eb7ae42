/*
 * Drives the subscription screens for the start tour, handing each to Screens.show once its rows
 * or options have loaded. subscriptionTour clears any client and logs Ana in through the login
 * screen. It then opens the list, the first subscription's details and, from those details, each
 * of the three choice screens in turn. subscriptionCreateTour starts from a cart that already
 * shows items.
 */
package br.com.mibevel.subscription

import android.app.Activity
import android.view.View
import br.com.mibevel.R
import br.com.mibevel.Screens
import br.com.mibevel.account.Account.logIn
import br.com.mibevel.account.Account.loginScreen
import br.com.mibevel.awaitMain
import br.com.mibevel.awaitStarted
import br.com.mibevel.base.CartActivity
import br.com.mibevel.base.HomeActivity
import br.com.mibevel.launch
import br.com.mibevel.rows
import br.com.mibevel.subscription.Subscriptions.openForResult
import br.com.mibevel.subscription.Subscriptions.options
import br.com.mibevel.subscription.Subscriptions.rows
import br.com.mibevel.subscription.Subscriptions.shown
import br.com.mibevel.subscription.Subscriptions.subscriptions
import br.com.mibevel.utils.base.ClientUtils

/**
 * The start tour's subscriptions, from the home menu with Ana logged in: her subscriptions, the
 * details of one with its address, card and frequency choices, and the about page.
 */
fun subscriptionTour(home: HomeActivity) {
    // Logging out first lets the login screen take Ana's credentials whoever the earlier tour
    // steps left logged in.
    ClientUtils.logout()
    loginScreen(home).logIn("ana.souza@example.com", "Segredo123")
    val list = home.subscriptions()
    val rows = list.rows()
    Screens.show(list)
    val (details, _) = list.openForResult<Activity>(rows[0])
    Screens.show(details)
    listOf(R.id.subscription_details_change_address, R.id.subscription_details_change_card, R.id.subscription_details_change_frequency).forEach {
        val (choose, _) = details.openForResult<Activity>(details.findViewById(it))
        // shown() waits until the options are drawn before the screen is shown.
        choose.options(R.id.choose_subscription_options).shown()
        Screens.show(choose)
    }
    // The list's last row is the footer that opens the about page.
    rows.last().performClick()
    Screens.show(launch<Activity>(list.awaitStarted()))
}

/** The subscription's choice for the cart's first item. */
fun subscriptionCreateTour(cart: CartActivity) {
    // The first cart row's subscription area opens the create screen for a result.
    awaitMain { rows(cart.findViewById(R.id.cart_items)).firstOrNull() }.findViewById<View>(R.id.cart_item_subscription).performClick()
    val create = launch<Activity>(cart.awaitStarted())
    create.options(R.id.create_subscription_options).shown()
    Screens.show(create)
}
