/*
 * Tracks one checked row for a single-choice list. Subclasses ask isChecked while binding, and
 * updateCheckPosition moves the mark and redraws only the old and new rows.
 */
package he.chu.yang.adapter

import android.graphics.Color

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/** 单选列表：第一项默认选中 */
abstract class CheckAdapter<T>(layoutResId: Int, data: MutableList<T>) :
    BaseQuickAdapter<T, BaseViewHolder>(layoutResId, data) {

    private var checkPosition = 0

    /** 选中项的标记色 */
    protected val checkedColor = Color.parseColor("#DA44B9")

    protected fun isChecked(holder: BaseViewHolder) = holder.layoutPosition == checkPosition

    /** 选中 pos；选中项有变化时返回 true */
    fun updateCheckPosition(pos: Int): Boolean {
        // Choosing the already checked row redraws nothing and returns false; for example,
        // updateCheckPosition(0) on a new adapter returns false.
        if (pos == checkPosition) return false
        val old = checkPosition
        checkPosition = pos
        notifyItemChanged(old)
        notifyItemChanged(pos)
        return true
    }
}
