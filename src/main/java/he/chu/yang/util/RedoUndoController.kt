/*
 * Keeps the pictures of one edit session in a list with a cursor. addBitmap cuts off any redo
 * steps and appends the new picture. Undo and redo move the cursor and pass that picture back to
 * the activity. Undo is visible only when the cursor is past step 0, and redo only when it is
 * before the last step.
 */
package he.chu.yang.util

import android.graphics.Bitmap
import android.view.View

import he.chu.yang.R
import he.chu.yang.activity.DrawImageActivity

/** 撤销/重做：保存本次编辑的各张图片，按钮只在有可走的一步时显示 */
class RedoUndoController(private val activity: DrawImageActivity, panel: View) {

    private val history = mutableListOf<Bitmap>()
    private var current = -1
    private val undoBtn: View = panel.findViewById(R.id.undo_btn)
    private val redoBtn: View = panel.findViewById(R.id.redo_btn)

    init {
        undoBtn.setOnClickListener { moveTo(current - 1) }
        redoBtn.setOnClickListener { moveTo(current + 1) }
        updateButtons()
    }

    /** 丢弃当前之后的步骤，加入新图并设为当前 */
    fun addBitmap(bitmap: Bitmap) {
        // Example: with 3 pictures and current 0 after an undo, indices 1..2 are cleared. The list
        // becomes [p0, new] and current becomes 1.
        history.subList(current + 1, history.size).clear()
        history.add(bitmap)
        current = history.lastIndex
        updateButtons()
    }

    fun setButtonsEnabled(enabled: Boolean) {
        undoBtn.isEnabled = enabled
        redoBtn.isEnabled = enabled
    }

    fun onDestroy() {
        history.clear()
        current = -1
    }

    private fun moveTo(index: Int) {
        current = index
        updateButtons()
        activity.setEditBitmapWithHistory(history[index], false)
    }

    private fun updateButtons() {
        undoBtn.visibility = if (current > 0) View.VISIBLE else View.GONE
        redoBtn.visibility = if (current < history.lastIndex) View.VISIBLE else View.GONE
    }
}
