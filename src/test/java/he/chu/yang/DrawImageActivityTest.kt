/*
 * Drives DrawImageActivity under Robolectric the way a user would. Each test opens the screen on a
 * generated solid blue 200 x 100 PNG, taps tabs, lists and buttons, swipes on the layers, and
 * checks pixels of the bitmap that image_edit shows. The shown picture changes asynchronously
 * after merges, picks and saves, so those steps poll with idleUntil before asserting. Screen
 * points are derived by fitting 200 x 100 into image_edit, so the helpers hold only for pictures
 * of that size.
 */
package he.chu.yang

import android.Manifest.permission.MANAGE_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.SeekBar

import androidx.recyclerview.widget.RecyclerView

import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.xinlan.imageeditlibrary.editimage.view.PaintView

import he.chu.yang.activity.DrawImageActivity
import he.chu.yang.adapter.GraffitiColorAdapter

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

import java.io.File

import kotlin.math.min

@RunWith(RobolectricTestRunner::class)
class DrawImageActivityTest {
    @get:Rule
    val tmp = TemporaryFolder()

    /** A solid blue picture of [w] x [h] pixels. */
    private fun picture(w: Int = 200, h: Int = 100): File = tmp.newFile().also { file ->
        file.outputStream().use { Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /** Where bitmap pixel ([bx], [by]) of a 200 x 100 picture is shown, fitted into image_edit. */
    private fun shownAt(screen: DrawImageActivity, bx: Float, by: Float): Pair<Float, Float> {
        val view = screen.findViewById<View>(R.id.image_edit)
        // The fit uses the smaller ratio. For example, a 1080 x 1500 view gives min(5.4, 15) =
        // 5.4, so the picture is drawn at 1080 x 540.
        val scale = min(view.width / 200f, view.height / 100f)
        // Spare space is split evenly. With that view the y offset is (1500 - 540) / 2 = 480, so
        // pixel (50, 25) lands at (270, 615).
        return (view.width - 200 * scale) / 2 + bx * scale to (view.height - 100 * scale) / 2 + by * scale
    }

    /**
     * Only VISIBLE counts; INVISIBLE and GONE are both treated as hidden.
     */
    private fun visible(screen: DrawImageActivity, id: Int) = screen.findViewById<View>(id).visibility == View.VISIBLE

    /** Draws a red stroke over bitmap pixels (30..70, 25) on the graffiti layer and confirms it. */
    private fun mergeStroke(screen: DrawImageActivity) {
        // Tab 0 opens the graffiti layer, and item 2 of the shared palette is red.
        tapItem(screen, R.id.recycler_tab, 0)
        tapItem(screen, R.id.recycler_graffiti_color, 2)
        val (x0, y) = shownAt(screen, 30f, 25f)
        // The swipe is given in paint_view's own coordinates, which relies on paint_view covering
        // image_edit exactly.
        swipe(screen.findViewById(R.id.paint_view), x0, y, shownAt(screen, 70f, 25f).first, y)
        // The bitmap object is captured first, so the wait ends only when a new bitmap replaces
        // it, not on an in-place change.
        val before = screen.shownBitmap()
        tap(screen, R.id.qib_graffiti_confirm)
        idleUntil { screen.shownBitmap() !== before }
    }

    @Test
    fun openShowsThePictureAsTheFirstStep() {
        val screen = startScreen(picture().path)
        assertEquals("绘画", screen.findViewById<QMUITopBarLayout>(R.id.topBar).titleView!!.text.toString())
        assertNotNull(screen.findViewById(R.id.top_bar_right_image))
        // Width 200 shows that the opened file is displayed at its own size.
        assertEquals(200, screen.shownBitmap()!!.width)
        // The opening picture is history step 0, so neither undo nor redo is offered.
        assertFalse(visible(screen, R.id.undo_btn) || visible(screen, R.id.redo_btn))

        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        // A null host must be ignored without throwing.
        DrawImageActivity.start(null, "x")
        DrawImageActivity.start(host, "")
        // An empty path still starts the screen, but the screen finishes itself at once.
        assertTrue(Robolectric.buildActivity(DrawImageActivity::class.java, shadowOf(host).nextStartedActivity).setup().get().isFinishing)
        // Once that intent is taken the queue is empty, so the empty-path call started exactly one
        // screen.
        assertNull(shadowOf(host).nextStartedActivity)
    }

    @Test
    fun graffitiMergesWhereItWasDrawnAndCancelDropsIt() {
        val screen = startScreen(picture().path)
        mergeStroke(screen)
        // Row 25 was stroked and row 60 was not. Red at (50, 25) and blue at (50, 60) show the
        // stroke merged over the pixels it was drawn on.
        assertEquals(Color.RED, screen.shownBitmap()!!.getPixel(50, 25))
        assertEquals(Color.BLUE, screen.shownBitmap()!!.getPixel(50, 60))
        // Confirming also hides the graffiti layer.
        assertFalse(visible(screen, R.id.paint_view))

        val merged = screen.shownBitmap()
        tapItem(screen, R.id.recycler_tab, 0)
        val (x, y) = shownAt(screen, 50f, 60f)
        // A 40-pixel screen swipe around bitmap pixel (50, 60), made only to be cancelled.
        swipe(screen.findViewById(R.id.paint_view), x - 20f, y, x + 20f, y)
        tap(screen, R.id.qib_graffiti_cancel)
        // Cancel keeps the very same bitmap object, so no merge took place.
        assertTrue(screen.shownBitmap() === merged && !visible(screen, R.id.paint_view))
        // Opened again, the layer holds no cancelled stroke.
        tapItem(screen, R.id.recycler_tab, 0)
        // Confirming an empty layer still yields a new bitmap. Pixel (50, 60) staying blue shows
        // that the cancelled stroke was dropped, not merely hidden.
        tap(screen, R.id.qib_graffiti_confirm)
        idleUntil { screen.shownBitmap() !== merged }
        assertEquals(Color.BLUE, screen.shownBitmap()!!.getPixel(50, 60))
    }

    @Test
    fun textMergesWhereItWasDraggedAndCancelDropsIt() {
        // mode 2 starts on the text layer, so text can be typed without tapping a tab.
        val screen = startScreen(picture().path, mode = 2)
        screen.findViewById<EditText>(R.id.et_content).setText("WWW")
        // The colour button shows the colour list and hides the typeface list.
        tap(screen, R.id.qtv_text_color)
        assertTrue(visible(screen, R.id.recycler_text_color) && !visible(screen, R.id.recycler_typeface))
        tapItem(screen, R.id.recycler_text_color, 2)
        val sticker = screen.findViewById<View>(R.id.text_sticker)
        val (x, y) = shownAt(screen, 50f, 25f)
        // Drags from the sticker's centre to where bitmap pixel (50, 25) is shown, which relies on
        // the sticker covering image_edit.
        swipe(sticker, sticker.width / 2f, sticker.height / 2f, x, y)
        tap(screen, R.id.qib_text_confirm)
        // Waiting on undo works because the merged text picture becomes the second history step.
        idleUntil { visible(screen, R.id.undo_btn) }
        val merged = screen.shownBitmap()!!
        // Searches a 31 x 31 square, because glyph strokes need not cover the exact centre pixel.
        // For both points checked, the square stays inside the 200 x 100 bitmap.
        fun redNear(bx: Int, by: Int) = (bx - 15..bx + 15).any { i -> (by - 15..by + 15).any { merged.getPixel(i, it) == Color.RED } }
        // Red is found near the drop point and none around (150, 75), so the text merged where it
        // was dragged.
        assertTrue(redNear(50, 25) && !redNear(150, 75))

        // Tab 1 reopens the text layer; cancel must keep the same bitmap and hide the sticker.
        tapItem(screen, R.id.recycler_tab, 1)
        tap(screen, R.id.qib_text_cancel)
        assertTrue(screen.shownBitmap() === merged && !visible(screen, R.id.text_sticker))
    }

    @Test
    fun undoAndRedoStepThroughThePicturesAndANewStepDropsRedo() {
        val screen = startScreen(picture().path)
        mergeStroke(screen)
        // After one merge the history is [original, merged]. Undo goes to step 0, where only redo
        // is shown.
        tap(screen, R.id.undo_btn)
        assertEquals(Color.BLUE, screen.shownBitmap()!!.getPixel(50, 25))
        assertTrue(visible(screen, R.id.redo_btn) && !visible(screen, R.id.undo_btn))
        tap(screen, R.id.redo_btn)
        assertEquals(Color.RED, screen.shownBitmap()!!.getPixel(50, 25))

        // Undoing and then opening a layer leaves redo visible, so its disabled state shows that
        // open layers disable the history buttons.
        tap(screen, R.id.undo_btn)
        tapItem(screen, R.id.recycler_tab, 0)
        assertFalse(screen.findViewById<View>(R.id.redo_btn).isEnabled)
        tap(screen, R.id.qib_graffiti_cancel)
        // A new merge made from step 0 drops the old redo step, so redo disappears.
        mergeStroke(screen)
        assertFalse(visible(screen, R.id.redo_btn))
        // One undo returns to the blue original.
        tap(screen, R.id.undo_btn)
        assertEquals(Color.BLUE, screen.shownBitmap()!!.getPixel(50, 25))
    }

    @Test
    fun pickLoadsThePickedPictureOrAsksForStorage() {
        val app = RuntimeEnvironment.getApplication()
        // With storage granted, pick opens the picker straight away.
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE)
        val screen = startScreen(picture().path)
        tap(screen, R.id.qib_pick_image)
        val pick = shadowOf(screen).nextStartedActivityForResult.intent
        assertEquals("image/*", pick.type)
        // A 60 x 120 file comes back as a file URI. Width 60 tells it apart from the 200-wide
        // original.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture(60, 120))))
        idleUntil { screen.shownBitmap()!!.width == 60 }
        // A picked picture becomes a new history step, so undo appears.
        assertTrue(visible(screen, R.id.undo_btn))

        shadowOf(app).denyPermissions(WRITE_EXTERNAL_STORAGE)
        tap(screen, R.id.qib_pick_image)
        // Once storage is denied, pick shows a dialog, and its 授权 action requests
        // MANAGE_EXTERNAL_STORAGE rather than WRITE_EXTERNAL_STORAGE.
        tapText(ShadowDialog.getLatestDialog().window!!.decorView, "授权")
        val asked = shadowOf(screen).lastRequestedPermission
        assertEquals(listOf(MANAGE_EXTERNAL_STORAGE), asked.requestedPermissions.toList())
        shadowOf(app).grantPermissions(MANAGE_EXTERNAL_STORAGE)
        // The result is delivered by calling onRequestPermissionsResult directly with the recorded
        // request code; a grant must then open the picker.
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertNotNull(shadowOf(screen).nextStartedActivityForResult)
    }

    @Test
    fun saveWritesTheFileAndRecordOrAsksForStorage() {
        val app = RuntimeEnvironment.getApplication()
        val asking = startScreen(picture().path)
        tap(asking, R.id.top_bar_right_image)
        // Without WRITE_EXTERNAL_STORAGE, save first shows a dialog, and its 授权 action requests
        // exactly that permission.
        tapText(ShadowDialog.getLatestDialog().window!!.decorView, "授权")
        assertEquals(listOf(WRITE_EXTERNAL_STORAGE), shadowOf(asking).lastRequestedPermission.requestedPermissions.toList())

        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE)
        // A fresh screen with storage already granted saves without any prompt.
        val screen = startScreen(picture().path)
        tap(screen, R.id.top_bar_right_image)
        // The screen finishes itself after saving, which is what this wait ends on.
        idleUntil { screen.isFinishing }
        assertTrue(ShadowDialog.getLatestDialog() is QMUITipDialog)
        // moveToLast reads the newest row, since MyModel.save appends one row per save.
        val path = app.openOrCreateDatabase("app.db", 0, null).use { db ->
            db.rawQuery("SELECT img FROM MyModel", null).use { it.moveToLast(); it.getString(0) }
        }
        // Height 100 shows the saved file decodes to the picture at its own size.
        assertEquals(100, File(path).readBytes().let { BitmapFactory.decodeByteArray(it, 0, it.size) }.height)
    }

    @Test
    fun backClosesAnUntouchedScreenAsksAfterAnEditAndCancelsALayer() {
        val untouched = startScreen(picture().path)
        // With no edits, back finishes the screen at once.
        untouched.onBackPressed()
        assertTrue(untouched.isFinishing)

        // mode 1 starts on the graffiti layer, and back closes that layer instead of the screen.
        val screen = startScreen(picture().path, mode = 1)
        screen.onBackPressed()
        assertFalse(visible(screen, R.id.paint_view) || screen.isFinishing)
        mergeStroke(screen)
        // After a merge, back asks first, and only the 确定 action finishes the screen.
        screen.onBackPressed()
        assertFalse(screen.isFinishing)
        tapText(ShadowDialog.getLatestDialog().window!!.decorView, "确定")
        assertTrue(screen.isFinishing)
    }

    @Test
    fun checkedItemTapChangesNothing() {
        val screen = startScreen(picture().path)
        val colors = screen.findViewById<RecyclerView>(R.id.recycler_graffiti_color).adapter as GraffitiColorAdapter
        // Row 0 starts checked, so choosing it reports no change; row 3 reports one change and
        // then none.
        assertFalse(colors.updateCheckPosition(0))
        assertTrue(colors.updateCheckPosition(3))
        assertFalse(colors.updateCheckPosition(3))
    }

    @Test
    fun seekBarSetsProgressPlusTenAsBrushOrEraserWidth() {
        val screen = startScreen(picture().path, mode = 1)
        val seekBar = screen.findViewById<SeekBar>(R.id.seek_bar_width)
        val paint = screen.findViewById<PaintView>(R.id.paint_view)
        fun release(progress: Int) {
            seekBar.progress = progress
            // The width is read when tracking stops, so the test calls that callback itself after
            // setting progress.
            shadowOf(seekBar).onSeekBarChangeListener.onStopTrackingTouch(seekBar)
        }
        release(20)
        tap(screen, R.id.qib_graffiti_eraser)
        release(5)
        // Brush progress 20 gives width 30. Eraser progress 5 gives width 15 and leaves the brush
        // at 30.
        assertTrue(paint.getPaintWidth() == 30f && paint.getEraserWidth() == 15f)
        tap(screen, R.id.qib_graffiti_paint)
        // Switching back to the brush restores the brush's own progress, its width 30 minus 10.
        assertEquals(20, seekBar.progress)
    }
}
