/*
 * Shows saved client cards in a RecyclerView with a header row at position 0 and a footer row
 * after the last card, so a card's adapter position is its list index plus one. getItemViewType
 * picks the row kind, onCreateViewHolder inflates the matching layout, and onBindViewHolder fills
 * card rows and wires the footer's login button. Clicks on a card, on its options icon and on the
 * footer button, as well as deletions, are all reported through ClientCardListener.
 */
package br.com.mibevel.store.lojaspompeia.card.presentation.cardlist

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import br.com.mibevel.store.R
import br.com.mibevel.store.lojaspompeia.card.model.ClientCard
import br.com.mibevel.utils.ui.widget.MibevelButton

class CardListAdapter(private val clientCardListener: ClientCardListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder.
     */
    companion object {
        private const val HEADER = 0
        private const val NORMAL = 1
        private const val FOOTER = 2
    }

    private val cardList: MutableList<ClientCard> = mutableListOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val viewHolder: RecyclerView.ViewHolder

        when (viewType) {
            HEADER -> {
                val cardListHeaderView = layoutInflater.inflate(R.layout.adapter_card_list_header, parent, false)
                viewHolder = Header(cardListHeaderView)
            }

            FOOTER -> {
                val cardListFooterView = layoutInflater.inflate(R.layout.adapter_card_list_footer, parent, false)
                viewHolder = Footer(cardListFooterView)
            }

            NORMAL -> {
                val cardListView = layoutInflater.inflate(R.layout.adapter_card_list, parent, false)
                viewHolder = Holder(cardListView)
            }
            else -> throw RuntimeException("Error while inflating view. vt = $viewType")
        }

        return viewHolder
    }

    override fun getItemViewType(position: Int): Int {
        return when {
            isPositionHeader(position) -> HEADER
            isPositionFooter(position) -> FOOTER
            else -> NORMAL
        }
    }

    /**
     * With 2 cards the positions are header 0, cards 1 and 2, footer 3; only 3 > 2 counts as the
     * footer.
     */
    private fun isPositionFooter(position: Int): Boolean = position > cardList.size

    private fun isPositionHeader(position: Int): Boolean = position == 0

    /**
     * Two extra rows for the header and the footer, so an empty list still shows both.
     */
    override fun getItemCount(): Int = cardList.size + 2

    /**
     * Appends after any cards already held; the shown caller attaches the adapter to the
     * RecyclerView only after this call.
     */
    fun setItems(items: List<ClientCard>) {
        cardList.addAll(items)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Card rows subtract one for the header, so position 1 binds cardList[0]; header rows need
        // no binding.
        when (holder) {
            is Holder -> holder.bind(position, cardList[position - 1])
            is Footer -> holder.bind()
        }
    }


    /**
     * Remove item from the list
     */
    fun removeItem(position: Int) {
        // position is an adapter position with the header at 0, so the card it names is
        // cardList[position - 1].
        notifyItemRemoved(position)
        notifyItemRangeChanged(position, itemCount)
        // onItemDeleted runs before removeAt, so the card is still counted in itemCount; with one
        // card left, itemCount is 3 inside the callback.
        clientCardListener.onItemDeleted(cardList[position - 1])
        cardList.removeAt(position - 1)
    }

    inner class Header(view: View) : RecyclerView.ViewHolder(view)

    inner class Holder(view: View) : RecyclerView.ViewHolder(view) {

        private val clientName = view.findViewById<TextView>(R.id.adapter_card_list_client_name)
        private val cardNumber = view.findViewById<TextView>(R.id.adapter_card_list_card_number)
        private val options = view.findViewById<ImageView>(R.id.adapter_card_list_options)


        fun bind(position: Int, clientCard: ClientCard) {

            clientName.text = clientCard.name
            cardNumber.text = clientCard.number


            itemView.setOnClickListener {
                clientCardListener.onItemClicked(clientCard)
            }

            // position is the adapter position captured at bind time, which the host later passes
            // back to removeItem.
            options.setOnClickListener {
                clientCardListener.onOptionsClicked(it, position)

            }
        }
    }

    inner class Footer(view: View) : RecyclerView.ViewHolder(view) {


        /**
         * Looked up on first use, which happens in bind.
         */
        private val login: MibevelButton by lazy {
            view.findViewById<MibevelButton>(R.id.adapter_card_list_footer_login)
        }

        fun bind() {
            login.setOnClickListener { clientCardListener.onLoginButtonClicked() }
        }
    }

    /**
     * Callbacks through which the adapter hands user actions to its host; any position passed is
     * an adapter position that counts the header.
     */
    interface ClientCardListener {
        fun onItemClicked(clientCard: ClientCard)

        fun onOptionsClicked(view: View, position: Int)

        fun onLoginButtonClicked()

        /**
         * The item was deleted by the user. Here you can apply any calculation needed.
         * It is called before the card is removed from the adapter's list
         */
        fun onItemDeleted(clientCard: ClientCard)
    }

}
