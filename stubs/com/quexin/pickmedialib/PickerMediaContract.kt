// Stand-in for the media picker library (not served): opens the system picker for pictures.
package com.quexin.pickmedialib

import android.app.Activity
import android.content.Context
import android.content.Intent

import androidx.activity.result.contract.ActivityResultContract

class PickerMediaParameter {
    var requestCode = 1
    internal var mediaType = "*/*"
    internal var maxCount = 1

    /** Pictures only. */
    fun picture() = apply { mediaType = "image/*" }

    /** At most [n] items. */
    fun max(n: Int) = apply { maxCount = n }
}

class MediaModel(val path: String)

class PickerMediaResult(val requestCode: Int, val isPicker: Boolean, val resultData: List<MediaModel>)

class PickerMediaContract : ActivityResultContract<PickerMediaParameter, PickerMediaResult>() {
    private var parameter = PickerMediaParameter()

    override fun createIntent(context: Context, input: PickerMediaParameter): Intent {
        parameter = input
        return Intent(Intent.ACTION_GET_CONTENT).setType(input.mediaType).addCategory(Intent.CATEGORY_OPENABLE)
            .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, input.maxCount > 1)
    }

    override fun parseResult(resultCode: Int, intent: Intent?): PickerMediaResult {
        val clip = intent?.clipData
        val uris = if (clip != null) List(clip.itemCount) { clip.getItemAt(it).uri } else listOfNotNull(intent?.data)
        val items = uris.take(parameter.maxCount).map { MediaModel(if (it.scheme == "file") it.path!! else it.toString()) }
        return PickerMediaResult(parameter.requestCode, resultCode == Activity.RESULT_OK && items.isNotEmpty(), items)
    }
}
