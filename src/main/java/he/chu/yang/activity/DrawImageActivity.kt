/*
 * Runs a picture editor: an image path comes in through the launching intent, Glide decodes it
 * into mBitmap, and the ImageViewTouch shows it while mRedoUndoController is handed each committed
 * version. Bottom tabs set mode to 1 (doodle on a PaintView) or 2 (text on a TextStickerView);
 * opening either panel slides it in and locks zooming. Confirming renders the layer onto a copy of
 * mBitmap on a worker thread, then hands the result back on the UI thread as the new mBitmap with
 * a history entry. Cancel, confirm and back all return through hideLayerAnimated, which resets
 * mode to 0, and saving writes mBitmap to a file, records the path in MyModel and closes the page.
 */
package he.chu.yang.activity

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar

import androidx.activity.result.ActivityResultLauncher
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDirection
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.quexin.pickmedialib.PickerMediaContract
import com.quexin.pickmedialib.PickerMediaParameter
import com.xinlan.imageeditlibrary.editimage.view.PaintView
import com.xinlan.imageeditlibrary.editimage.view.TextStickerView
import com.xinlan.imageeditlibrary.editimage.view.imagezoom.ImageViewTouch
import com.xinlan.imageeditlibrary.editimage.view.imagezoom.ImageViewTouchBase

import he.chu.yang.R
import he.chu.yang.ad.AdActivity
import he.chu.yang.adapter.ColorAdapter
import he.chu.yang.adapter.EditImageTabAdapter
import he.chu.yang.adapter.GraffitiColorAdapter
import he.chu.yang.adapter.TypefaceAdapter
import he.chu.yang.entity.MyModel
import he.chu.yang.util.BitmapFileSaver
import he.chu.yang.util.PermissionRequester
import he.chu.yang.util.RedoUndoController

import org.jetbrains.anko.startActivity

import kotlin.concurrent.thread

@SuppressLint("InflateParams")
class DrawImageActivity : AdActivity() {

    companion object {
        /**
         * 启动绘图页。
         * @param context 跳转上下文，为 null 时不跳转
         * @param path    图片的本地路径
         */
        fun start(context: Context?, path: String) {
            // The extra key "file_path" must match the key read in init.
            context?.startActivity<DrawImageActivity>("file_path" to path)
        }
    }

    /**
     * Empty until init reads the intent; replaced by a picker result just before a reload.
     */
    private var imagePath: String = ""
    /**
     * The bitmap being edited and saved; it is assigned only in setEditBitmap, so it stays unset
     * until the first Glide load finishes and every reader must run after that.
     */
    private lateinit var mBitmap: Bitmap
    /**
     * Written by the merge workers inside applyCanvasRender and read back in their runOnUiThread
     * blocks.
     */
    private var resultBitmap: Bitmap? = null
    private lateinit var mRedoUndoController: RedoUndoController

    /** 编辑模式：0 首页，1 涂鸦，2 文字，3 重选图片 */
    private var mode: Int = 0
    /**
     * Stays null if init returns early; both launch sites use ?.let, so they then do nothing.
     */
    private var pickerLauncher: ActivityResultLauncher<PickerMediaParameter>? = null

    override fun getContentViewId() = ypwubq.iaoqes.com.wgprin.R.layout.activity_draw_image

    override fun init() {
        imagePath = intent.getStringExtra("file_path").orEmpty()
        // With no path nothing else is set up, including mRedoUndoController, which is why
        // onDestroy checks isInitialized before using it.
        if (imagePath.isEmpty()) { finish(); return }
        initTopBar()
        // Must be created before loadImageFromPath, because the Glide callback passes the first
        // bitmap to it.
        mRedoUndoController = RedoUndoController(this, findViewById<LinearLayout>(R.id.redo_undo_panel))
        loadImageFromPath()

        // ===== 注册图库选择 =====
        pickerLauncher = registerForActivityResult(PickerMediaContract()) { result ->
            if (result.isPicker && result.requestCode == 1) {
                // Only a successful pick with request code 1 is used; the launch asks for at most
                // one picture, so index 0 is the sole selection, and the reload goes through the
                // same Glide path and addBitmap call as the first picture.
                imagePath = result.resultData[0].path            // 记录路径，便于重新加载
                loadImageFromPath()
            }
        }
        // ====================================

        initEditTabs()  // 设置底部 Tab
    }

    override fun adCloseCallBack() {
        super.adCloseCallBack()
        // Saving runs here rather than in onSaveClick; posting to the top bar defers onSaveImage
        // to a later turn of the UI loop.
        findViewById<QMUITopBarLayout>(R.id.topBar).post { onSaveImage() }
    }


    override fun onDestroy() {
        if (::mRedoUndoController.isInitialized) {
            mRedoUndoController.onDestroy()
        }
        super.onDestroy()
    }
    // ------------- 顶部栏 -------------
    private fun initTopBar() {
        findViewById<QMUITopBarLayout>(R.id.topBar).setTitle("绘画")
        findViewById<QMUITopBarLayout>(R.id.topBar).addLeftBackImageButton().setOnClickListener { onBackPressed() }

        // This right-hand image button is the only entry point to saving.
        findViewById<QMUITopBarLayout>(R.id.topBar).addRightImageButton(ypwubq.iaoqes.com.wgprin.R.mipmap.draw_complete, ypwubq.iaoqes.com.wgprin.R.id.top_bar_right_image).apply {
            scaleType = ImageView.ScaleType.CENTER_INSIDE
            setOnClickListener { onSaveClick() }
        }
    }
    private fun onSaveClick() {
        // The ad step starts only when d.c.a.j.d returns true for the write-storage permission;
        // otherwise a dialog explains the use, and its 授权 action passes the same permission string
        // to d.c.a.j.n.
        if (d.c.a.j.d(mActivity, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            showVideoAd()
        } else {
            QMUIDialog.MessageDialogBuilder(mContext).apply {
                setTitle("使用该功能需要以下权限：")
                setMessage("存储权限/照片权限说明:用于在保存绘画作品场景中读取和写入相册和文件内容")
                addAction("取消") { dialog, _ -> dialog.dismiss() }
                addAction(0, "授权", QMUIDialogAction.ACTION_PROP_NEGATIVE) { dialog, _ ->
                    d.c.a.j.n(mActivity, "android.permission.WRITE_EXTERNAL_STORAGE")
                    dialog.dismiss()
                }
                show()
            }
        }
    }


    // ------------- 底部编辑 Tab -------------
    private fun initEditTabs() {
        val tabs = mutableListOf(
            ypwubq.iaoqes.com.wgprin.R.mipmap.draw_edit_image_graffiti,
            ypwubq.iaoqes.com.wgprin.R.mipmap.draw_edit_image_text
        )
        // Tab position 0 maps to mode 1 (doodle) and position 1 to mode 2 (text), matching the
        // branches of switchEditMode.
        val adapter = EditImageTabAdapter(tabs).apply {
            setOnItemClickListener { _, _, pos ->
                mode = pos + 1
                switchEditMode(mode)
            }
        }

        // Two columns, one per tab icon.
        findViewById<RecyclerView>(R.id.recycler_tab).layoutManager = GridLayoutManager(this, 2)
        findViewById<RecyclerView>(R.id.recycler_tab).adapter = adapter
        // Tool panels are wired before any mode can open them.
        initTools()
        // A caller may preselect a mode with "mode_index"; the default 0 is the home state, in
        // which switchEditMode opens nothing.
        mode = intent.getIntExtra("mode_index", 0)
        // The layer starts from mBitmap, so it is opened once the picture has loaded (loadImageFromPath).

        // 重选图片
        findViewById<QMUIAlphaImageButton>(R.id.qib_pick_image)
            .setOnClickListener { switchEditMode(3) }
    }

    /**
     * The parameter shadows the field, so mode 3 runs here without changing the stored mode, and
     * any value outside 1 to 3, such as 0, matches no branch.
     */
    private fun switchEditMode(mode: Int) {
        when (mode) {
            1 -> { // 涂鸦
                findViewById<PaintView>(R.id.paint_view).reset()   // 清掉上次取消或已合成的笔画
                findViewById<PaintView>(R.id.paint_view).visibility = View.VISIBLE
                showLayerAnimated(findViewById(R.id.cl_graffiti))
            }
            2 -> { // 文字
                // The sticker is only made visible; its text and style carry over from
                // initTextTools or the last resetTextPanel.
                findViewById<TextStickerView>(R.id.text_sticker).visibility = View.VISIBLE
                showLayerAnimated(findViewById(R.id.cl_text))
            }
            3 -> { // 重选图片
                // Either permission check passing is enough to open the picker at once.
                if (d.c.a.j.d(mActivity, "android.permission.MANAGE_EXTERNAL_STORAGE") || d.c.a.j.d(mActivity, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                    pickerLauncher?.let {
                        val input = PickerMediaParameter().apply {
                            picture()      // 只显示图片
                            max(1)         // 单选
                        }
                        it.launch(input)
                    }

                } else {
                    QMUIDialog.MessageDialogBuilder(mContext).apply {
                        setTitle("使用该功能需要以下权限：")
                        setMessage("存储权限/照片权限说明:用于在选取本地图片作画场景中读取和写入相册和文件内容")
                        addAction("取消") { dialog, _ -> dialog.dismiss() }
                        // The callback given to PermissionRequester repeats the same
                        // single-picture launch; only MANAGE_EXTERNAL_STORAGE is requested here.
                        addAction(0, "授权", QMUIDialogAction.ACTION_PROP_NEGATIVE) { dialog, _ ->
                            PermissionRequester.requestPermissions(
                                this@DrawImageActivity.mContext,
                                {
                                    pickerLauncher?.let {
                                        val input = PickerMediaParameter().apply {
                                            picture()      // 只显示图片
                                            max(1)         // 单选
                                        }
                                        it.launch(input)
                                    }
                                },
                                "android.permission.MANAGE_EXTERNAL_STORAGE"
                            )
                            dialog.dismiss()
                        }
                        show()
                    }
                }
            }
        }
    }

    // ------------- 图片加载 -------------
    private fun loadImageFromPath() {
        // Glide decodes off the main thread and calls the CustomTarget on the main thread, so the
        // view work inside onResourceReady is on the UI thread.
        Glide.with(this)
            .asBitmap()
            .load(imagePath)
            .into(object : CustomTarget<Bitmap>() {
                override fun onLoadCleared(placeholder: Drawable?) {}
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    setEditBitmap(resource)
                    // Each loaded picture goes to addBitmap, the same call
                    // setEditBitmapWithHistory makes for every committed edit.
                    mRedoUndoController.addBitmap(mBitmap)   // 把本地栈初始化
                    // Opens the starting layer; mode is back to 0 by the time a re-picked picture loads.
                    findViewById<ImageViewTouch>(R.id.image_edit).post { switchEditMode(mode) }
                }
            })
    }

    private fun setEditBitmap(src: Bitmap) {
        mBitmap = Bitmap.createBitmap(src)
        findViewById<ImageViewTouch>(R.id.image_edit).apply {
            setImageBitmap(mBitmap)
            displayType = ImageViewTouchBase.DisplayType.FIT_TO_SCREEN
        }
    }

    /** 显示新图片，图片有变化且 addHistory 为 true 时写入撤销栈 */
    fun setEditBitmapWithHistory(bitmap: Bitmap?, addHistory: Boolean) {
        // A null result is ignored; the merge paths pass resultBitmap, which they assign just
        // before.
        if (bitmap == null) return
        // Passing the bitmap already held in mBitmap is a no-op, so no duplicate history entry is
        // made; otherwise the history is written before mBitmap is replaced.
        if (mBitmap != bitmap) {
            if (addHistory) mRedoUndoController.addBitmap(bitmap)
            setEditBitmap(bitmap)
        }
    }

    /**
     * Closes the text panel (which also sets mode back to 0) and returns the sticker and input to
     * their starting state; shared by cancel, back and the end of a text merge.
     */
    private fun resetTextPanel() {
        hideLayerAnimated(findViewById(R.id.cl_text))

        findViewById<TextStickerView>(R.id.text_sticker).apply {
            a()
            h()
        }
        // Restores the same placeholder that initTextTools puts on the sticker, and the text
        // watcher copies it across.
        findViewById<EditText>(R.id.et_content).setText("输入文字")
        findViewById<TextStickerView>(R.id.text_sticker).visibility = View.GONE
    }

    /** 合成文字贴纸到最终图片并写入本地栈 */

    private fun mergeTextSticker() {
        showLoading("")

        // 后台线程
        thread {
            // applyCanvasRender runs on this worker thread, so the drawing happens off the UI
            // thread and only the view updates are posted back.
            applyCanvasRender { canvas, mat, resultBit ->

                val src = FloatArray(9)
                mat.getValues(src)
                // Matrix.getValues fills a row-major 3x3 array: index 0 is scale x, 2 translate x,
                // 4 scale y, 5 translate y. The translations are cut toward zero by toInt, so 12.8
                // becomes 12 before being turned back into a float.
                val tx = src[2].toInt()
                val ty = src[5].toInt()
                val sx = src[0]
                val sy = src[4]

                // 设置 Canvas 的变换
                canvas.save()


                // Translating before scaling maps a sticker point x to tx + sx·x on the result
                // bitmap; with tx 40 and sx 0.5, sticker x 100 lands at 90, and y works the same
                // way with ty and sy.
                canvas.translate(tx.toFloat(), ty.toFloat())
                canvas.scale(sx, sy)

                // 绘制文字贴纸
                val textStickerView = findViewById<TextStickerView>(R.id.text_sticker)
                textStickerView.e(canvas, textStickerView.l, textStickerView.m, textStickerView.q, textStickerView.p)

                // 恢复 Canvas 状态
                canvas.restore()
                // The field carries the rendered bitmap from this worker into the UI-thread block
                // below.
                resultBitmap = resultBit

                // 回到主线程更新 UI
                runOnUiThread {
                    // resetTextPanel runs before the new bitmap is set, so the sticker is already
                    // hidden when the merged picture appears.
                    hideLoading()
                    // 关闭文字面板、重置状态
                    resetTextPanel()

                    // 新图写入撤销栈并交给 ImageViewTouch
                    setEditBitmapWithHistory(resultBitmap, true)

                }
            }
        }
    }

    /**
     * Same render as mergeTextSticker, but the layer drawn is the PaintView's paintBit, placed at
     * its own origin under the same translate-and-scale mapping.
     */
    private fun mergeGraffiti() {
        showLoading("正在创作...")
        thread {
            applyCanvasRender { canvas, mat, resultBit ->


                val src = FloatArray(9)
                mat.getValues(src)
                val tx = src[2].toInt()
                val ty = src[5].toInt()
                val sx = src[0]
                val sy = src[4]
                // 设置 Canvas 的变换
                canvas.save()


                canvas.translate(tx.toFloat(), ty.toFloat())
                canvas.scale(sx, sy)

                // 绘制涂鸦层（作为一张透明 Bitmap）
                val paintView = findViewById<PaintView>(R.id.paint_view)
                // When paintBit is null nothing is drawn, and the result holds the same pixels as
                // mBitmap.
                paintView.paintBit?.let { bitmap ->  // 可能为 null
                    canvas.drawBitmap(bitmap, 0f, 0f, null)
                }

                canvas.restore()
                resultBitmap = resultBit


                // Unlike the text path, the new bitmap is set before the panel closes.
                runOnUiThread {
                    hideLoading()
                    setEditBitmapWithHistory(resultBitmap, true)

                    // 隐藏涂鸦 PaintView
                    paintView.visibility = View.GONE

                    // 回到底部面板
                    hideLayerAnimated(findViewById(R.id.cl_graffiti))
                }
            }

        }
    }


    // ------------- 返回确认 -------------
    override fun doOnBackPressed() {
        // This reads the stored field, which hideLayerAnimated resets to 0, so once any panel
        // closes, back falls into the home branch.
        when (mode) {
            0 -> { // 首页
                // When undo and redo are both hidden, the page closes without asking.
                if (findViewById<QMUIAlphaImageButton>(R.id.undo_btn).visibility != View.VISIBLE &&
                    findViewById<QMUIAlphaImageButton>(R.id.redo_btn).visibility != View.VISIBLE) {
                    super.doOnBackPressed(); return
                }
                QMUIDialog.MessageDialogBuilder(this).apply {
                    setMessage("绘画作品还未保存,确认退出吗？")
                    addAction("取消") { dialog, _ -> dialog.dismiss() }
                    addAction("确定") { dialog, _ ->
                        dialog.dismiss()
                        super.doOnBackPressed()
                    }
                    show()
                }
            }
            // Back inside a panel behaves exactly like that panel's cancel button, including
            // sliding the panel out.
            1 -> { // 涂鸦
                findViewById<QMUIAlphaImageButton>(R.id.qib_graffiti_cancel).performClick()   // 复用取消逻辑
            }
            2 -> { // 文字
                findViewById<QMUIAlphaImageButton>(R.id.qib_text_cancel).performClick()   // 复用重置逻辑
            }
        }
    }


    // ─────────────────────────── 截图 + 矩阵再应用 ───────────────────────────

    private fun applyCanvasRender(render: (Canvas, Matrix, Bitmap) -> Unit) {
        // 原图的可编辑副本
        val mat = findViewById<ImageViewTouch>(R.id.image_edit).imageViewMatrix
        // createBitmap followed by copy(ARGB_8888, true) yields a mutable bitmap that a Canvas can
        // draw into; mBitmap itself is never drawn into.
        val resultBit =
            Bitmap.createBitmap(mBitmap).copy(Bitmap.Config.ARGB_8888, true)
        val canvas = Canvas(resultBit)

        val src = FloatArray(9)
        mat.getValues(src)
        // The view matrix values pass through the library calls a, c and b to build canvasMat, and
        // render receives that matrix rather than the view matrix.
        val trans = com.xinlan.imageeditlibrary.a.a.a(src).c()
        val canvasMat = Matrix().apply {
            setValues(trans.b())
        }
        // render runs synchronously on the caller's thread; nothing is returned, so callers take
        // resultBit through the lambda.
        render(canvas, canvasMat, resultBit)


    }


    // ─────────────────────────── Tab 区域 ───────────────────────────
    private fun initTools() {
        initGraffitiTools()
        initTextTools()
    }



    // ---------- 文字 ----------
    private fun initTextTools() {
        val fontList = mutableListOf("默认字体").apply {
            addAll(assets.list("typeface").orEmpty().map { "typeface/$it" })
        }
        TypefaceAdapter(fontList).also { tfa ->
            tfa.setOnItemClickListener { _, _, pos ->
                if (tfa.updateCheckPosition(pos))
                    // The typeface is applied only when updateCheckPosition returns true;
                    // getTypeface resolves the entry at the same position.
                    findViewById<TextStickerView>(R.id.text_sticker).setTypeface(tfa.getTypeface(pos))
            }
            findViewById<RecyclerView>(R.id.recycler_typeface).layoutManager = LinearLayoutManager(this)
            // Turning off change animations keeps a check-state rebind from cross-fading the row.
            findViewById<RecyclerView>(R.id.recycler_typeface).adapter = tfa
            (findViewById<RecyclerView>(R.id.recycler_typeface).itemAnimator as androidx.recyclerview.widget.SimpleItemAnimator).supportsChangeAnimations = false
        }



        ColorAdapter().also { clr ->
            clr.setOnItemClickListener { _, _, pos ->
                if (clr.updateCheckPosition(pos))
                    findViewById<TextStickerView>(R.id.text_sticker).setTextColor(
                        clr.getItem(pos)
                    )
            }

            // Eight colour swatches per row.
            findViewById<RecyclerView>(R.id.recycler_text_color).layoutManager = GridLayoutManager(this, 8)
            findViewById<RecyclerView>(R.id.recycler_text_color).adapter = clr
            (findViewById<RecyclerView>(R.id.recycler_text_color).itemAnimator as androidx.recyclerview.widget.SimpleItemAnimator).supportsChangeAnimations = false
        }
        // The typeface tab starts selected, and its gradient is applied once up front.
        findViewById<QMUIAlphaTextView>(R.id.qtv_text_typeface).isSelected = true
        applyTabGradient(findViewById(R.id.qtv_text_typeface))
        // Each tab click acts only when its tab is not already selected: it flips both selection
        // flags, repaints both tab texts and swaps which list is shown, and INVISIBLE rather than
        // GONE keeps the panel's layout size.
        findViewById<QMUIAlphaTextView>(R.id.qtv_text_typeface).setOnClickListener { v ->
            if (!findViewById<QMUIAlphaTextView>(R.id.qtv_text_typeface).isSelected) {
                findViewById<QMUIAlphaTextView>(R.id.qtv_text_typeface).isSelected = true
                findViewById<QMUIAlphaTextView>(R.id.qtv_text_color).isSelected = false
                applyTabGradient(findViewById(R.id.qtv_text_typeface))
                applyTabGradient(findViewById(R.id.qtv_text_color))
                findViewById<RecyclerView>(R.id.recycler_typeface).visibility = View.VISIBLE
                findViewById<RecyclerView>(R.id.recycler_text_color).visibility = View.INVISIBLE
            }

        }

        findViewById<QMUIAlphaTextView>(R.id.qtv_text_color).setOnClickListener { v ->
            if (!findViewById<QMUIAlphaTextView>(R.id.qtv_text_color).isSelected) {
                findViewById<QMUIAlphaTextView>(R.id.qtv_text_typeface).isSelected = false
                findViewById<QMUIAlphaTextView>(R.id.qtv_text_color).isSelected = true
                applyTabGradient(findViewById(R.id.qtv_text_typeface))
                applyTabGradient(findViewById(R.id.qtv_text_color))
                findViewById<RecyclerView>(R.id.recycler_typeface).visibility = View.INVISIBLE
                findViewById<RecyclerView>(R.id.recycler_text_color).visibility = View.VISIBLE
            }

        }
        // Cancel drops the sticker and puts mBitmap back on the view, with no history change.
        findViewById<QMUIAlphaImageButton>(R.id.qib_text_cancel).setOnClickListener { resetTextPanel() ;findViewById<ImageViewTouch>(R.id.image_edit).setImageBitmap(mBitmap) }
        findViewById<QMUIAlphaImageButton>(R.id.qib_text_confirm).setOnClickListener { mergeTextSticker() }
        // Every edit is mirrored to the sticker in afterTextChanged; the other two callbacks do
        // nothing.
        findViewById<EditText>(R.id.et_content).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                findViewById<TextStickerView>(R.id.text_sticker).setText(findViewById<EditText>(R.id.et_content).text.toString())
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        // The sticker is given the EditText as well as the starting text.
        findViewById<TextStickerView>(R.id.text_sticker).apply {
            setText("输入文字")
            setEditText(findViewById<EditText>(R.id.et_content))
        }
    }
    /**
     * Text colour comes from the paint shader, so an unselected tab gets a white-to-white gradient
     * instead of a cleared shader. The gradient runs from y 0 to the view's current height, for
     * example 0 to 48 px on a 48 px tall tab.
     */
    private fun applyTabGradient(textView: QMUIAlphaTextView) {
        if (textView.isSelected) {
            // 选中状态：渐变
            textView.paint.shader = LinearGradient(
                0f, 0f, 0f, textView.height.toFloat(),
                intArrayOf(
                    Color.parseColor("#6330EA"),
                    Color.parseColor("#DA44B9")
                ),
                floatArrayOf(0f, 1f),
                Shader.TileMode.CLAMP
            )
        } else {
            // 未选中：纯白
            textView.paint.shader = LinearGradient(
                0f, 0f, 0f, textView.height.toFloat(),
                intArrayOf(Color.WHITE, Color.WHITE),
                floatArrayOf(0f, 1f),
                Shader.TileMode.CLAMP
            )
        }
    }

    /* ------------------ 保存 ------------------ */
    private fun onSaveImage() {
        showLoading("正在保存...")
        // The file write runs on a worker thread; the database record, the tip and finish then
        // happen on the UI thread in that order.
        thread {
            // Saves whatever mBitmap holds when the thread starts; BitmapFileSaver returns the
            // path stored below.
            val path = BitmapFileSaver.saveBitmap(this, mBitmap)
            runOnUiThread {
                hideLoading()
                // The saved path is kept on a new MyModel and persisted through its save().
                MyModel().apply { img = path }.save()
                showSuccessTip("保存成功！可在系统相册查看~")
                finish()
            }
        }




    }

    // ---------- 涂鸦 ----------
    private fun initGraffitiTools() {
        // Widths are applied only when the thumb is released, as progress plus 10: progress 0
        // gives 10 and progress 25 gives 35.
        findViewById<SeekBar>(R.id.seek_bar_width).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {}
            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                // The result of c() on the PaintView decides which width receives the value.
                if (findViewById<PaintView>(R.id.paint_view).c())
                    findViewById<PaintView>(R.id.paint_view).setEraserWidth(findViewById<SeekBar>(R.id.seek_bar_width).progress + 10f)
                else
                    findViewById<PaintView>(R.id.paint_view).setPaintWidth(findViewById<SeekBar>(R.id.seek_bar_width).progress + 10f)
            }
        })



        // Picking a swatch sets the brush colour only when updateCheckPosition returns true.
        GraffitiColorAdapter().also { ca ->
            ca.setOnItemClickListener { _, _, pos ->
                if (ca.updateCheckPosition(pos))
                    findViewById<PaintView>(R.id.paint_view).setColor(ca.getItem(pos))
            }

            // A single horizontal row of swatches.
            findViewById<RecyclerView>(R.id.recycler_graffiti_color).layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
            findViewById<RecyclerView>(R.id.recycler_graffiti_color).adapter = ca
            (findViewById<RecyclerView>(R.id.recycler_graffiti_color).itemAnimator as androidx.recyclerview.widget.SimpleItemAnimator).supportsChangeAnimations = false
        }

        // The brush starts selected, so until the eraser is chosen, clicks on the brush do
        // nothing.
        findViewById<QMUIAlphaImageButton>(R.id.qib_graffiti_paint).isSelected = true
        findViewById<QMUIAlphaImageButton>(R.id.qib_graffiti_paint).setOnClickListener { onBrushClick(it) }
        findViewById<QMUIAlphaImageButton>(R.id.qib_graffiti_eraser).setOnClickListener { onEraserClick(it) }
        findViewById<QMUIAlphaImageButton>(R.id.qib_graffiti_cancel).setOnClickListener { onGraffitiCancelClick(it) }
        findViewById<QMUIAlphaImageButton>(R.id.qib_graffiti_confirm).setOnClickListener { onGraffitiSaveClick(it) }
    }
    /**
     * Selecting the brush swaps both icons, turns the eraser off and moves the slider to the brush
     * width minus 10, the inverse of the +10 in onStopTrackingTouch: width 25 shows progress 15.
     */
    private fun onBrushClick(v: View) {
        if (!findViewById<QMUIAlphaImageButton>(R.id.qib_graffiti_paint).isSelected) {
            findViewById<QMUIAlphaImageButton>(R.id.qib_graffiti_paint).isSelected = true
            findViewById<QMUIAlphaImageButton>(R.id.qib_graffiti_paint).setImageResource(ypwubq.iaoqes.com.wgprin.R.mipmap.draw_graffiti_p_s)
            findViewById<QMUIAlphaImageButton>(R.id.qib_graffiti_eraser).isSelected = false
            findViewById<QMUIAlphaImageButton>(R.id.qib_graffiti_eraser).setImageResource(ypwubq.iaoqes.com.wgprin.R.mipmap.draw_graffiti_e)

            findViewById<PaintView>(R.id.paint_view).setEraser(false)
            findViewById<SeekBar>(R.id.seek_bar_width).progress = findViewById<PaintView>(R.id.paint_view).getPaintWidth().toInt() - 10
        }
    }

    /**
     * Mirror of onBrushClick for the eraser; a click on the tool already selected does nothing.
     */
    private fun onEraserClick(v: View) {
        if (!findViewById<QMUIAlphaImageButton>(R.id.qib_graffiti_eraser).isSelected) {
            findViewById<QMUIAlphaImageButton>(R.id.qib_graffiti_paint).isSelected = false
            findViewById<QMUIAlphaImageButton>(R.id.qib_graffiti_paint).setImageResource(ypwubq.iaoqes.com.wgprin.R.mipmap.draw_graffiti_p)
            findViewById<QMUIAlphaImageButton>(R.id.qib_graffiti_eraser).isSelected = true
            findViewById<QMUIAlphaImageButton>(R.id.qib_graffiti_eraser).setImageResource(ypwubq.iaoqes.com.wgprin.R.mipmap.draw_graffiti_e_s)
            findViewById<PaintView>(R.id.paint_view).setEraser(true)
            findViewById<SeekBar>(R.id.seek_bar_width).progress = findViewById<PaintView>(R.id.paint_view).getEraserWidth().toInt() - 10
        }
    }


    // 取消涂鸦：不合成，直接关闭涂鸦面板
    private fun onGraffitiCancelClick(v: View) {
        // Strokes are only hidden, and mBitmap and the history are left unchanged.
        findViewById<PaintView>(R.id.paint_view).visibility = View.GONE
        // 恢复底部 Tab
        hideLayerAnimated(findViewById(R.id.cl_graffiti))

    }

    // 合成涂鸦
    private fun onGraffitiSaveClick(v: View) {
        mergeGraffiti()
    }


    // ====== 工具方法：滑入编辑面板 ======
    private fun showLayerAnimated(layer: View) {
        // Putting mBitmap back on the view drops any preview left there before the panel opens.
        findViewById<ImageViewTouch>(R.id.image_edit).setImageBitmap(mBitmap)
        // 禁止 ImageViewTouch 缩放手势
        findViewById<ImageViewTouch>(R.id.image_edit).setScaleEnabled(false)
        // 关掉撤销/重做
        mRedoUndoController.setButtonsEnabled(false)
        // Zoom is locked so pinching cannot change the view matrix that applyCanvasRender reads
        // while a layer is open, and undo and redo are disabled for the same span; the panel then
        // slides up over 200 ms.
        QMUIViewHelper.slideIn(layer, 200, null, true, QMUIDirection.BOTTOM_TO_TOP)
    }

    // ====== 工具方法：滑出编辑面板，回到首页模式 ======
    private fun hideLayerAnimated(layer: View) {
        // Resetting mode here lets doOnBackPressed and the Glide callback treat the page as home
        // once any panel closes.
        mode = 0
        // 允许 ImageViewTouch 缩放手势
        findViewById<ImageViewTouch>(R.id.image_edit).setScaleEnabled(true)
        findViewById<ImageViewTouch>(R.id.image_edit).visibility = View.VISIBLE

        // 启用撤销/重做
        mRedoUndoController.setButtonsEnabled(true)
        // Undo and redo are re-enabled before the 200 ms slide-down starts.
        QMUIViewHelper.slideOut(layer, 200, null, true, QMUIDirection.TOP_TO_BOTTOM)
    }


}
