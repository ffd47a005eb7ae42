/*
 * Shows a fixed list of bitmaps in a RecyclerView, one row per bitmap: PDFViewHolder.create
 * inflates each row and bind fills it with the bitmap at its position.
 */
package br.com.mibevel.pdfview.adapter

import android.graphics.Bitmap
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

class PDFAdapter(private val data: List<Bitmap>) : RecyclerView.Adapter<PDFViewHolder>() {

   override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PDFViewHolder {
       return PDFViewHolder.create(parent)
   }

   override fun getItemCount(): Int = data.size

   override fun onBindViewHolder(holder: PDFViewHolder, position: Int) {
       holder.bind(data[position])
   }

}
