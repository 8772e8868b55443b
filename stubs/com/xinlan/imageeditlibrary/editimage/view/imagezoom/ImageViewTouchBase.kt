// Stand-in for the image-editing library's zoomable ImageView (not served): fits the bitmap to the view.
package com.xinlan.imageeditlibrary.editimage.view.imagezoom

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.RectF
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageView

open class ImageViewTouchBase(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs) {

    enum class DisplayType { FIT_TO_SCREEN }

    var displayType = DisplayType.FIT_TO_SCREEN
        set(value) {
            field = value
            fitToScreen()
        }

    /** Maps bitmap pixels to view pixels as the bitmap is shown now. */
    val imageViewMatrix: Matrix
        get() = Matrix(imageMatrix)

    init {
        scaleType = ScaleType.MATRIX
    }

    override fun setImageBitmap(bm: Bitmap?) {
        super.setImageBitmap(bm)
        fitToScreen()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        fitToScreen()
    }

    /** The whole bitmap, centred, aspect kept. */
    private fun fitToScreen() {
        val d = drawable ?: return
        imageMatrix = Matrix().apply {
            setRectToRect(
                RectF(0f, 0f, d.intrinsicWidth.toFloat(), d.intrinsicHeight.toFloat()),
                RectF(0f, 0f, width.toFloat(), height.toFloat()), Matrix.ScaleToFit.CENTER
            )
        }
    }
}
