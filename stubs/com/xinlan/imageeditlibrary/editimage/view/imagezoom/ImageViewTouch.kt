// Stand-in for the image-editing library's ImageViewTouch (not served): pinch-zoom and drag.
package com.xinlan.imageeditlibrary.editimage.view.imagezoom

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Matrix
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector

class ImageViewTouch(context: Context, attrs: AttributeSet?) : ImageViewTouchBase(context, attrs) {

    private var scaleEnabled = true

    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector) =
            transform { postScale(detector.scaleFactor, detector.scaleFactor, detector.focusX, detector.focusY) }
    })

    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float) =
            transform { postTranslate(-distanceX, -distanceY) }
    })

    fun setScaleEnabled(enabled: Boolean) {
        scaleEnabled = enabled
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // This stub ignores every touch once scaling is off, so dragging stops too, unlike
        // ImageViewTouch proper, which keeps scroll and scale switches apart.
        if (!scaleEnabled) return false
        scaleDetector.onTouchEvent(event)
        gestureDetector.onTouchEvent(event)
        return true
    }

    private fun transform(change: Matrix.() -> Unit): Boolean {
        imageMatrix = Matrix(imageMatrix).apply(change)
        return true
    }
}
