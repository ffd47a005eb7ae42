/*
 * An image view that, whenever its frame is set, builds an image matrix from the drawable and
 * frame sizes, filling the frame from the top.
 */
package br.com.mibevel.utils.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

class TopCropImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ImageView(context, attrs, defStyleAttr) {
	init {
		// MATRIX mode makes the view draw with the matrix built in setFrame.
		scaleType = ScaleType.MATRIX
	}

	// Scales the drawable to fill the frame, anchored to the top and centered horizontally
	override fun setFrame(l: Int, t: Int, r: Int, b: Int): Boolean {
		if (drawable == null) {
			return super.setFrame(l, t, r, b)
		}

		val frameHeight = b - t
		val drawableWidth = drawable.intrinsicWidth.toFloat()
		val drawableHeight = drawable.intrinsicHeight.toFloat()
		var scale = 1f
		val frameWidth = (r - l).toFloat()
		// The image is scaled only up, never down. For example, a 100x200 image in a 300x300 frame
		// gets scale max(3, 1.5) = 3, becomes 300x600, and loses its bottom. A 400x400 image in a
		// 200x300 frame keeps scale 1 and is shifted by -100.
		if (frameWidth > drawableWidth || frameHeight > drawableHeight) {
			scale = Math.max(frameWidth / drawableWidth, frameHeight / drawableHeight)
		}

		val pixelWidth = drawableWidth * scale

		val mat = imageMatrix
		mat.setScale(scale, scale, 0f, 0f)
		mat.postTranslate((frameWidth - pixelWidth) / 2, 0f)

		imageMatrix = mat

		return super.setFrame(l, t, r, b)
	}
}
