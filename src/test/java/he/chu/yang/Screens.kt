package he.chu.yang

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.xinlan.imageeditlibrary.editimage.view.imagezoom.ImageViewTouch

import he.chu.yang.activity.DrawImageActivity

import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Starts the screen as the host does, through DrawImageActivity.start, and waits for the picture. */
fun startScreen(path: String, mode: Int = 0): DrawImageActivity {
    val host = Robolectric.buildActivity(Activity::class.java).setup().get()
    DrawImageActivity.start(host, path)
    val intent = shadowOf(host).nextStartedActivity.putExtra("mode_index", mode)
    return Robolectric.buildActivity(DrawImageActivity::class.java, intent).setup().get().also { screen ->
        idleUntil { screen.shownBitmap() != null }
    }
}

/** Runs the main looper until [done], while Glide and the merge threads work. */
fun idleUntil(done: () -> Boolean) {
    repeat(100) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        Thread.sleep(50)
    }
    error("timed out")
}

fun DrawImageActivity.shownBitmap(): Bitmap? =
    (findViewById<ImageViewTouch>(R.id.image_edit).drawable as? BitmapDrawable)?.bitmap

fun tap(screen: DrawImageActivity, id: Int) {
    screen.findViewById<View>(id).performClick()
    shadowOf(Looper.getMainLooper()).idle()
}

/** Taps item [pos] of the list [id]. */
fun tapItem(screen: DrawImageActivity, id: Int, pos: Int) {
    screen.findViewById<RecyclerView>(id).getChildAt(pos).performClick()
    shadowOf(Looper.getMainLooper()).idle()
}

/** Taps the view that shows [text] inside [root], as in a dialog's action. */
fun tapText(root: View, text: String) {
    if (root is TextView && root.text.toString() == text) root.performClick()
    if (root is ViewGroup) (0 until root.childCount).forEach { tapText(root.getChildAt(it), text) }
}

/** A finger moved in a straight line over [view], in its own coordinates. */
fun swipe(view: View, x0: Float, y0: Float, x1: Float, y1: Float) {
    val time = SystemClock.uptimeMillis()
    listOf(MotionEvent.ACTION_DOWN to 0f, MotionEvent.ACTION_MOVE to 0.5f, MotionEvent.ACTION_UP to 1f).forEach { (action, f) ->
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x0 + (x1 - x0) * f, y0 + (y1 - y0) * f, 0))
    }
    shadowOf(Looper.getMainLooper()).idle()
}
