// Stand-in for the image-editing library's PaintView (not served): finger strokes on a transparent bitmap.
package com.xinlan.imageeditlibrary.editimage.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

class PaintView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    /** The strokes, view-sized; null until the first stroke after a reset. */
    var paintBit: Bitmap? = null
        private set
    private var paintCanvas: Canvas? = null
    private var eraser = false
    private var paintWidth = 10f
    private var eraserWidth = 10f
    private var lastX = 0f
    private var lastY = 0f
    private val clear = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.RED
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
    }

    /** Whether the eraser is on. */
    fun c() = eraser

    fun setEraser(on: Boolean) {
        eraser = on
    }

    fun setColor(color: Int) {
        paint.color = color
    }

    fun setPaintWidth(width: Float) {
        paintWidth = width
    }

    fun getPaintWidth() = paintWidth

    fun setEraserWidth(width: Float) {
        eraserWidth = width
    }

    fun getEraserWidth() = eraserWidth

    /** Drops the strokes, so the view is blank again. */
    fun reset() {
        paintBit = null
        paintCanvas = null
        invalidate()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val canvas = paintCanvas ?: Canvas(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).also { paintBit = it })
            .also { paintCanvas = it }
        if (event.actionMasked == MotionEvent.ACTION_DOWN) {
            lastX = event.x
            lastY = event.y
        }
        paint.strokeWidth = if (eraser) eraserWidth else paintWidth
        paint.xfermode = if (eraser) clear else null
        canvas.drawLine(lastX, lastY, event.x, event.y, paint)
        lastX = event.x
        lastY = event.y
        invalidate()
        return true
    }

    override fun onDraw(canvas: Canvas) {
        paintBit?.let { canvas.drawBitmap(it, 0f, 0f, null) }
    }
}
