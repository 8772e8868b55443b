/*
 * Shows a fixed palette of 16 colour swatches, painting each row's v_color with its colour. The
 * checked swatch is framed by colouring the row background; index 2 is red.
 */
package he.chu.yang.adapter

import android.graphics.Color

import com.chad.library.adapter.base.viewholder.BaseViewHolder

import he.chu.yang.R

/** 颜色色块，选中项带粉色框 */
open class ColorAdapter : CheckAdapter<Int>(
    R.layout.item_color,
    mutableListOf(
        Color.WHITE, Color.BLACK, Color.RED, Color.parseColor("#FF9800"), Color.YELLOW, Color.GREEN,
        Color.CYAN, Color.BLUE, Color.parseColor("#6330EA"), Color.parseColor("#DA44B9"), Color.MAGENTA,
        Color.GRAY, Color.parseColor("#795548"), Color.parseColor("#009688"), Color.parseColor("#8BC34A"),
        Color.parseColor("#F48FB1")
    )
) {

    override fun convert(holder: BaseViewHolder, item: Int) {
        holder.setBackgroundColor(R.id.v_color, item)
        // Unchecked rows are set back to transparent because recycled holders would otherwise keep
        // an old frame.
        holder.itemView.setBackgroundColor(if (isChecked(holder)) checkedColor else Color.TRANSPARENT)
    }
}
