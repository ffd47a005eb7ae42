/*
 * Keeps blog news DTOs in blogList and binds each one to an adapter_blog_news row showing title,
 * author, formatted date and image. Every position is an ordinary news row, and getItemCount is
 * the list size. setItems and addMore both append to blogList and refresh the whole list, while
 * add and remove notify only the position that changed. Tapping a row passes its DTO to the
 * itemClick callback supplied by the owner.
 */
package br.com.mibevel.store.lojaspompeia.blog.presentation.bloglist

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import br.com.mibevel.store.R
import br.com.mibevel.store.lojaspompeia.blog.model.dto.DTOBlogNews
import br.com.mibevel.utils.ui.extensions.load
import br.com.mibevel.utils.ui.formatter.DateFormatter

class BlogListAdapter(
        private val context: Context,
        private val itemClick: (DTOBlogNews) -> Unit
) : RecyclerView.Adapter<BlogListAdapter.Holder>() {

    private var isLoadingAdded: Boolean = false
    /**
     * Public and mutable, so changes made to it directly send no change notification.
     */
    val blogList = mutableListOf<DTOBlogNews>()

    fun setItems(items: List<DTOBlogNews>) {
        // Appends; existing items are kept.
        blogList.addAll(items)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BlogListAdapter.Holder {
        val layout = LayoutInflater.from(parent.context).inflate(R.layout.adapter_blog_news, parent, false)
        return Holder(layout)
    }

    override fun getItemCount(): Int = blogList.size

    override fun onBindViewHolder(holder: BlogListAdapter.Holder, position: Int) {
        holder.bind(context, blogList[position])
    }

    override fun getItemViewType(position: Int): Int {
        return super.getItemViewType(position)
    }


    fun getItem(position: Int) = blogList[position]

    val totalItens: Int
        get() = blogList.size

    fun remove(dto: DTOBlogNews) {
        // indexOf compares with equals, so the first equal DTO is removed; if none is found, it
        // returns -1 and nothing changes.
        val position = blogList.indexOf(dto)
        if (position > -1) {
            blogList.removeAt(position)
            notifyItemRemoved(position)
        }
    }

    fun clear() {
        isLoadingAdded = false
        // Empties the list from the front, one removal and one notifyItemRemoved(0) at a time.
        while (itemCount > 0) {
            remove(getItem(0))
        }
    }

    fun isEmpty(): Boolean = itemCount == 0

    fun add(dto: DTOBlogNews) {
        blogList.add(dto)
        // The new item's position; for example, a size of 5 after adding gives position 4.
        notifyItemInserted(blogList.size -1)
    }

    fun addMore(dtoList: List<DTOBlogNews>) {
        blogList.addAll(dtoList)
        notifyDataSetChanged()
    }

    fun addLoadingFooter() {

    }

    fun removeLoadingFooter() {

    }

    inner class Holder(view: View): RecyclerView.ViewHolder(view) {

        private val title     = view.findViewById<TextView>(R.id.adapter_blog_news_title)
        private val author    = view.findViewById<TextView>(R.id.adapter_blog_news_author)
        private val image     = view.findViewById<ImageView>(R.id.adapter_blog_news_image)
        private val date      = view.findViewById<TextView>(R.id.adapter_blog_news_date)

        fun bind(context: Context, blogNews: DTOBlogNews) {

            title.text      = blogNews.title
            author.text     = blogNews.author
            // A null date is passed as an empty string.
            date.text       = DateFormatter.format(context,blogNews.date ?: "", DateFormatter.Type.DATE_ONLY)

            val imageUrl    = blogNews.imageUrl
            // A null or empty URL shows the local placeholder drawable instead of loading an
            // image.
            if(imageUrl.isNullOrEmpty()) image.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.placeholder_blog_pompeia))
            else image.load(imageUrl)

            // Set again on every bind because holders are reused, so a tap reports the DTO
            // currently bound.
            itemView.setOnClickListener { itemClick(blogNews) }
        }

    }
}
