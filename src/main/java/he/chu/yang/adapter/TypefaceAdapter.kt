/*
 * Lists font names and previews each one in its own face. Row 0 uses the system default, and every
 * other row loads the asset path it holds. Faces are cached by position.
 */
package he.chu.yang.adapter

import android.graphics.Color
import android.graphics.Typeface
import android.widget.TextView

import com.chad.library.adapter.base.viewholder.BaseViewHolder

import he.chu.yang.R

/** 字体列表：0 为默认字体，其余为 assets 中的字体路径 */
class TypefaceAdapter(names: List<String>) : CheckAdapter<String>(R.layout.item_typeface, names.toMutableList()) {

    /** 每个字体文件只读一次 */
    private val typefaces = mutableMapOf<Int, Typeface>()

    fun getTypeface(pos: Int): Typeface = typefaces.getOrPut(pos) {
        if (pos == 0) Typeface.DEFAULT else Typeface.createFromAsset(context.assets, getItem(pos))
    }

    override fun convert(holder: BaseViewHolder, item: String) {
        // Only the file name is shown: "fonts/a.ttf" gives "a.ttf", and a name with no '/' is
        // shown whole.
        holder.setText(R.id.tv_typeface, item.substringAfterLast('/'))
            .setTextColor(R.id.tv_typeface, if (isChecked(holder)) checkedColor else Color.WHITE)
        holder.getView<TextView>(R.id.tv_typeface).typeface = getTypeface(holder.layoutPosition)
    }
}
