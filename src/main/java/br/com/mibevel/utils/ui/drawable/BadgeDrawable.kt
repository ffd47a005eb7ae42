/*
 * Draws a count as a filled circle with white, bold, centred text. setCount stores the value and
 * invalidates, so the host redraws. The circle's size comes from the shorter side of the bounds,
 * and alpha and colour filters apply to both paints alike.
 */
package br.com.mibevel.utils.ui.drawable

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.Drawable
import br.com.mibevel.service.singleton.StoreTheme

/**
 * A count in a circle of the theme's cart badge colour, in the top right corner of its bounds
 * (a menu icon's badge layer). Nothing is drawn for a count of 0 or less; above 99 it reads "99+".
 */
class BadgeDrawable(context: Context) : Drawable() {

    private var count = 0
    private val textBounds = Rect()

    private val badgePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = StoreTheme.getInstance().mibevelTheme.navigationBarCartBadgeColor.formattedColor
    }

    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        // Ten scaled pixels, so the text follows the user's font-size setting.
        textSize = 10 * context.resources.displayMetrics.scaledDensity
        textAlign = Paint.Align.CENTER
        isFakeBoldText = true
    }

    fun setCount(count: Int) {
        this.count = count
        invalidateSelf()
    }

    override fun draw(canvas: Canvas) {
        if (count <= 0) return
        val text = if (count > 99) "99+" else count.toString()
        // A quarter of the shorter side. For bounds 48 by 40 pixels the radius is 10, so the
        // centre sits 10 pixels in from the right and top edges.
        val radius = bounds.width().coerceAtMost(bounds.height()) / 4f
        val centerX = bounds.right - radius
        val centerY = bounds.top + radius
        canvas.drawCircle(centerX, centerY, radius, badgePaint)
        textPaint.getTextBounds(text, 0, text.length, textBounds)
        // With centred alignment, x is the middle. The baseline moves down by half the text's
        // height, so the digits sit roughly centred in the circle.
        canvas.drawText(text, centerX, centerY + textBounds.height() / 2f, textPaint)
    }

    override fun setAlpha(alpha: Int) {
        badgePaint.alpha = alpha
        textPaint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        badgePaint.colorFilter = colorFilter
        textPaint.colorFilter = colorFilter
    }

    @Suppress("OVERRIDE_DEPRECATION")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
