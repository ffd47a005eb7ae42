package br.com.mibevel.store.lojaspompeia.card.presentation.cardlist

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.mibevel.store.R
import br.com.mibevel.store.lojaspompeia.card.model.ClientCard
import br.com.mibevel.store.lojaspompeia.card.presentation.login.LoginActivity
import br.com.mibevel.store.lojaspompeia.card.presentation.summary.PompeiaCardSummaryActivity
import br.com.mibevel.utils.ui.MibevelBaseActivity
import br.com.mibevel.utils.ui.dialog.MibevelDialog

class CardListActivity : MibevelBaseActivity(), CardListAdapter.ClientCardListener, CardListContract.View {

    companion object {
        private const val REQUEST_CODE_LOGIN = 100
        private const val REQUEST_CODE_RELOAD_CARD_LIST = 101
    }

    lateinit var cardListAdapter: CardListAdapter

    private val cardListRecycler: RecyclerView by lazy {
        findViewById<RecyclerView>(R.id.activity_card_list_recycler_view)
    }

    /**
     * Built with the activity itself, so it can be used in checkIfHasCards before super.onCreate
     * runs.
     */
    private val presenter: CardListContract.Presenter = CardListPresenter(this)

    override fun onCreate(savedInstanceState: Bundle?) {

        // Check if user did already logged
        checkIfHasCards()

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_card_list)
        setDisplayHomeAsUpEnabled(true)
        title = getString(R.string.activity_card_login_title)

        presenter.getCardList()
    }

    override fun setupList(cardList: List<ClientCard>) {

        // Each call makes a new adapter, so a reload after the summary page replaces the shown
        // cards. It does not append them to the old adapter's list.
        cardListRecycler.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        cardListAdapter = CardListAdapter(this)
        cardListAdapter.setItems(cardList)
        cardListRecycler.adapter = cardListAdapter
    }

    /**
     * The adapter button to call login was clicked by user.
     */
    override fun onLoginButtonClicked() {
        openLoginActivity()
    }

    override fun onOptionsClicked(view: View, position: Int) {

        val menu = PopupMenu(view.context, view)
        menu.inflate(R.menu.menu_options_saved_card)
        menu.show()

        // Any item in the menu opens the remove dialog. The position is the one captured when the
        // row was bound.
        menu.setOnMenuItemClickListener { item ->
            showRemoveCardDialog { cardListAdapter.removeItem(position) }
            true
        }

    }


    /**
     * Check if user is logged
     */
    private fun checkIfHasCards() {
        // With no saved cards, login opens at once. onCreate still goes on to request the list.
        if (!presenter.hasCards) {
            openLoginActivity()
        }
    }

    /**
     * Handle the result from other activities.
     * This activity waits for results from the login and the summary pages; any other result closes it
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            REQUEST_CODE_LOGIN -> handleResultFromLogin(resultCode)
            // The list reloads whatever result the summary page returns.
            REQUEST_CODE_RELOAD_CARD_LIST -> reloadCardList()
            else -> finish()
        }
    }

    /**
     * Handle result from Login activity. If the operation succeeded redirect the user to the Summary page,
     * if not close this page when there are no saved cards
     */
    private fun handleResultFromLogin(resultCode: Int) {
        if (resultCode == Activity.RESULT_OK) {
            onAuthenticationCompleted()
        } else {
            // A cancelled login keeps this page open only when there are saved cards to show.
            if (!presenter.hasCards) {
                finish()
            }
        }
    }

    /**
     * Show a dialog asking if use wants to remove the card from his saved cards
     */
    private fun showRemoveCardDialog(action: () -> Unit) {


        val dialog = MibevelDialog(this, MibevelDialog.Type.ERROR)
        dialog.setTitle(R.string.remove_card_dialog_title)
        dialog.setDescription(R.string.remove_card_dialog_message)
        dialog.setOkText(R.string.remove_card_dialog_ok)
        dialog.setCancelText(R.string.remove_card_dialog_cancel)
        dialog.setOnCancelClickListener { dialog.dismiss() }

        dialog.setOnOkClickListener {
            action()
            dialog.dismiss()
        }
        dialog.show()
    }

    override fun onItemDeleted(clientCard: ClientCard) {
        presenter.removeClientCard(clientCard)
        // onItemDeleted runs before removeAt, so itemCount still counts the deleted card plus the
        // header and footer. For example, 1 card + 2 = 3, so deleting the last card opens login.
        if (cardListAdapter.itemCount <= 3) {
            openLoginActivity()
        }
    }

    /**
     * Open login activity to add more cards
     */
    private fun openLoginActivity() {
        // The result comes back through REQUEST_CODE_LOGIN to handleResultFromLogin.
        startActivityForResult(Intent(this, LoginActivity::class.java), REQUEST_CODE_LOGIN)
    }

    override fun onItemClicked(clientCard: ClientCard) {
        presenter.authenticateClient(clientCard)
    }

    /**
     * Start summary page to complete the payment
     */
    override fun onAuthenticationCompleted() {
        // The summary result is handled under REQUEST_CODE_RELOAD_CARD_LIST, which reloads the
        // list.
        startActivityForResult(Intent(context, PompeiaCardSummaryActivity::class.java), REQUEST_CODE_RELOAD_CARD_LIST)
    }

    /**
     * Reload card list after returning from the summary page
     */
    private fun reloadCardList() = presenter.getCardList()
}
