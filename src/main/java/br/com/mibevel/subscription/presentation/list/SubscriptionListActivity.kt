/*
 * Shows the signed-in client's subscription groups in a vertical list and sends taps to the detail
 * or about screens. onCreate wires the RecyclerView to a lazily built adapter, then asks the
 * presenter to init, which calls back into showSubscriptions, openSubscriptionAbout or finish.
 * Tapping a group starts the details screen for a result, and an OK result re-runs presenter.init
 * so the list reloads. A tap on the footer row opens the about screen.
 */
package br.com.mibevel.subscription.presentation.list

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import br.com.mibevel.subscription.R
import br.com.mibevel.subscription.models.dto.DTOSubscriptionGroup
import br.com.mibevel.subscription.presentation.about.SubscriptionAboutActivity
import br.com.mibevel.subscription.presentation.details.SubscriptionDetailsActivity
import br.com.mibevel.utils.ui.MibevelBaseActivity
import br.com.mibevel.utils.ui.extensions.putJsonExtra
import br.com.mibevel.utils.ui.extensions.visible

class SubscriptionListActivity : MibevelBaseActivity(), SubscriptionListContract.View, SubscriptionListAdapter.Listener {

    companion object {
        /**
         * onClickItem and onActivityResult both use this request code, so a result from the
         * details screen is recognised.
         */
        const val REQUEST_OPEN_SUBSCRIPTION_DETAIL = 573
    }

    private lateinit var list: RecyclerView
    /**
     * Built at construction with this activity as its view; the presenter's callbacks land in the
     * methods below.
     */
    private var presenter: SubscriptionListContract.Presenter = SubscriptionListPresenter(this)
    private val adapter: SubscriptionListAdapter by lazy {
        SubscriptionListAdapter(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_subscription_list)

        setDisplayHomeAsUpEnabled(true)
        setTitle(R.string.label_my_subscriptions)

        findViewById<RecyclerView>(R.id.subscription_list_list)?.also {
            list = it
            it.adapter = adapter
            it.layoutManager = LinearLayoutManager(context)
        }

        // Runs after list is assigned, because showSubscriptions reads the lateinit list field.
        presenter.init()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_OPEN_SUBSCRIPTION_DETAIL) {
            if (resultCode == Activity.RESULT_OK) {
                presenter.init()
            }
            // Results for the detail request are consumed here even when not OK, and are never
            // passed to the superclass.
            return
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun openSubscriptionAbout() {
        startActivity(Intent(this, SubscriptionAboutActivity::class.java))
    }

    override fun showSubscriptions(items: List<DTOSubscriptionGroup>) {
        adapter.setSubscriptions(items)
        list.visible()
    }

    override fun onClickItem(item: DTOSubscriptionGroup) {
        Intent(this, SubscriptionDetailsActivity::class.java).apply {
            // The whole group travels as a JSON extra under this key, so the details screen must
            // read the same key.
            putJsonExtra("ExtraSubscriptionGroup", item)
        }.also {
            startActivityForResult(it, REQUEST_OPEN_SUBSCRIPTION_DETAIL)
        }
    }

    override fun onClickReadMore() {
        openSubscriptionAbout()
    }
}
