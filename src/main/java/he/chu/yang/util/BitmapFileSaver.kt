/*
 * Writes a bitmap as a full-quality PNG into the public Pictures folder under a unique draw_*.png
 * name. It then asks the media scanner to index the file and returns its path.
 */
package he.chu.yang.util

import android.content.Context
import android.graphics.Bitmap
import android.media.MediaScannerConnection
import android.os.Environment

import java.io.File

/** 把图片写入系统相册目录并通知媒体库 */
object BitmapFileSaver {

    /** @return 保存后的文件路径 */
    fun saveBitmap(context: Context, bitmap: Bitmap): String {
        val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).apply { mkdirs() }
        // createTempFile only supplies a unique name here; nothing deletes the file.
        val file = File.createTempFile("draw_", ".png", dir)
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        MediaScannerConnection.scanFile(context, arrayOf(file.path), arrayOf("image/png"), null)
        return file.path
    }
}
