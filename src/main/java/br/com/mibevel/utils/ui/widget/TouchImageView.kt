/*
 * Zooms by setting scaleX and scaleY together from the pinch detector, and pans by moving the
 * translations from the scroll detector. Both paths go through clamp, whose limit grows with the
 * scale. Every touch is fed to both detectors and consumed.
 */
package br.com.mibevel.utils.ui.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import androidx.appcompat.widget.AppCompatImageView

/**
 * An image the user zooms with two fingers (1x to 3x) and drags while zoomed.
 */
class TouchImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            // The factor multiplies the current scale: at 2x, a factor of 1.2 asks for 2.4x, and a
            // request above 3x is capped at 3x.
            setZoom(scaleX * detector.scaleFactor)
            return true
        }
    })

    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            // At 1x there is nothing to pan, so the scroll is left unhandled.
            if (scaleX <= MIN_ZOOM) return false
            // The scroll distance is the previous position minus the current one, so subtracting
            // it moves the image with the finger.
            translationX = clamp(translationX - distanceX, width)
            translationY = clamp(translationY - distanceY, height)
            return true
        }
    })

    fun setOnDoubleTapListener(listener: GestureDetector.OnDoubleTapListener?) {
        gestureDetector.setOnDoubleTapListener(listener)
    }

    fun setZoom(zoom: Float) {
        val scale = zoom.coerceIn(MIN_ZOOM, MAX_ZOOM)
        scaleX = scale
        scaleY = scale
        // Re-clamping after a zoom out pulls the image back in; at 1x the limit is 0, so the
        // translation resets to 0.
        translationX = clamp(translationX, width)
        translationY = clamp(translationY, height)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        scaleDetector.onTouchEvent(event)
        gestureDetector.onTouchEvent(event)
        // Returning true keeps the later events of a gesture coming to this view.
        return true
    }

    /**
     * Keeps the zoomed image covering the view.
     */
    private fun clamp(translation: Float, size: Int): Float {
        // Example: with a width of 400 at 2x, the limit is (2 − 1) × 400 / 2 = 200, so
        // translationX stays within ±200.
        val limit = (scaleX - 1f) * size / 2f
        return translation.coerceIn(-limit, limit)
    }

    private companion object {
        const val MIN_ZOOM = 1f
        const val MAX_ZOOM = 3f
    }
}
