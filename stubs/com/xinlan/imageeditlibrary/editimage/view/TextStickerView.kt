// Stand-in for the image-editing library's TextStickerView (not served): a text that can be dragged,
// scaled and turned, under the short member names the app calls.
package com.xinlan.imageeditlibrary.editimage.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.EditText

import kotlin.math.atan2
import kotlin.math.hypot

class TextStickerView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    /** Centre x and y in view pixels. */
    var l = 0f
    var m = 0f
    /** Scale. */
    var q = 1f
    /** Rotation in degrees. */
    var p = 0f
    private var text = ""
    private var editText: EditText? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        textSize = 60f
        textAlign = Paint.Align.CENTER
    }
    private var lastX = 0f
    private var lastY = 0f
    private var lastDistance = 0f
    private var lastAngle = 0f
    private var lastTwoFingers = false

    fun setText(text: String) {
        this.text = text
        invalidate()
    }

    fun setTextColor(color: Int) {
        paint.color = color
        invalidate()
    }

    fun setTypeface(typeface: Typeface) {
        paint.typeface = typeface
        invalidate()
    }

    fun setEditText(editText: EditText?) {
        this.editText = editText
    }

    /** Clears the text. */
    fun a() = setText("")

    /** Back to the centre, scale 1, no rotation. */
    fun h() {
        l = width / 2f
        m = height / 2f
        q = 1f
        p = 0f
        invalidate()
    }

    /** Draws the text centred at ([x], [y]), scaled by [scale] and turned by [rotate] degrees. */
    fun e(canvas: Canvas, x: Float, y: Float, scale: Float, rotate: Float) {
        canvas.save()
        canvas.translate(x, y)
        canvas.rotate(rotate)
        canvas.scale(scale, scale)
        canvas.drawText(text, 0f, -(paint.ascent() + paint.descent()) / 2, paint)
        canvas.restore()
    }

    override fun onSizeChanged(newW: Int, newH: Int, oldW: Int, oldH: Int) = h()

    override fun onDraw(canvas: Canvas) = e(canvas, l, m, q, p)

    /** One finger drags; two fingers scale and turn. */
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val twoFingers = event.pointerCount > 1
        val x = event.getX(0)
        val y = event.getY(0)
        val dx = if (twoFingers) event.getX(1) - x else 0f
        val dy = if (twoFingers) event.getY(1) - y else 0f
        val distance = hypot(dx, dy)
        val angle = Math.toDegrees(atan2(dy, dx).toDouble()).toFloat()
        if (event.actionMasked == MotionEvent.ACTION_MOVE && twoFingers == lastTwoFingers) {
            if (twoFingers) {
                if (lastDistance > 0f) q *= distance / lastDistance
                p += angle - lastAngle
            } else {
                l += x - lastX
                m += y - lastY
            }
            invalidate()
        }
        lastX = x
        lastY = y
        lastDistance = distance
        lastAngle = angle
        lastTwoFingers = twoFingers
        return true
    }
}
