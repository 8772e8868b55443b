package he.chu.yang.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/** 单选列表：第一项默认选中 */
abstract class CheckAdapter<T>(layoutResId: Int, data: MutableList<T>) :
    BaseQuickAdapter<T, BaseViewHolder>(layoutResId, data) {

    protected var checkPosition = 0

    /** 选中 pos；选中项有变化时返回 true */
    fun updateCheckPosition(pos: Int): Boolean {
        if (pos == checkPosition) return false
        val old = checkPosition
        checkPosition = pos
        notifyItemChanged(old)
        notifyItemChanged(pos)
        return true
    }
}
