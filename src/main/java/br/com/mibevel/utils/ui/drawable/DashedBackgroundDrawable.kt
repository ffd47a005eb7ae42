/*
 * All sizes come from the system display density: a 1-dp stroke, 4-dp dashes and gaps, and 4-dp
 * corner radii. Alpha and colour filter go straight to the single paint.
 */
package br.com.mibevel.utils.ui.drawable

import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Drawable

/**
 * A gray dashed border with rounded corners around its bounds.
 */
class DashedBackgroundDrawable : Drawable() {

    private val density = Resources.getSystem().displayMetrics.density
    private val rect = RectF()

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = Color.GRAY
        strokeWidth = density
        pathEffect = DashPathEffect(floatArrayOf(4 * density, 4 * density), 0f)
    }

    override fun draw(canvas: Canvas) {
        // The stroke is centred on the path, so insetting by half its width keeps the whole line
        // inside the bounds; at density 2 the inset is 1 pixel.
        val inset = paint.strokeWidth / 2
        rect.set(bounds.left + inset, bounds.top + inset, bounds.right - inset, bounds.bottom - inset)
        canvas.drawRoundRect(rect, 4 * density, 4 * density, paint)
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    @Suppress("OVERRIDE_DEPRECATION")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
