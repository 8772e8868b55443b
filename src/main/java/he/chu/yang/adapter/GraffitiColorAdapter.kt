package he.chu.yang.adapter

/** 涂鸦画笔颜色，与文字颜色同一色板 */
class GraffitiColorAdapter : ColorAdapter()
