/*
 * Holds one inflated item_pdf_view row and shows a bitmap in its pdf_image_view; bind runs again
 * whenever RecyclerView reuses the row for another position.
 */
package br.com.mibevel.pdfview.adapter

import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import br.com.mibevel.pdfview.R

class PDFViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    private val pdfImageView = view.findViewById<ImageView>(R.id.pdf_image_view)

    fun bind(bitmap: Bitmap) {
        with(pdfImageView) {
            setImageBitmap(bitmap)
        }
    }

    companion object {
        /**
         * Passing false leaves the row unattached while still using the parent's layout params,
         * since RecyclerView adds the view itself.
         */
        fun create(parent: ViewGroup) = PDFViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_pdf_view,
                parent,
                false
            )
        )
    }
}
