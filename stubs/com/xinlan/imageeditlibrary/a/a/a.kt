// Stand-in for the image-editing library's 3x3 matrix (not served), under the short name the app calls.
package com.xinlan.imageeditlibrary.a.a

import android.graphics.Matrix

/** A 3x3 matrix from 9 values in android.graphics.Matrix order. */
class a(private val values: FloatArray) {

    /** The inverse matrix. */
    fun c() = a(FloatArray(9).also { Matrix().apply { setValues(values); invert(this); getValues(it) } })

    /** The 9 values. */
    fun b() = values
}
