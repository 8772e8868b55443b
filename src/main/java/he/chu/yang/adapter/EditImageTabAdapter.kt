/*
 * Binds each drawable resource id in the list to its row's iv_tab image, one tab per id.
 */
package he.chu.yang.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

import he.chu.yang.R

/** 底部编辑 Tab：每个图标一格 */
class EditImageTabAdapter(icons: MutableList<Int>) :
    BaseQuickAdapter<Int, BaseViewHolder>(R.layout.item_edit_tab, icons) {

    override fun convert(holder: BaseViewHolder, item: Int) {
        holder.setImageResource(R.id.iv_tab, item)
    }
}
