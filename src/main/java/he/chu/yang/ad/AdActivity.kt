/*
 * Gives screens a shared base. onCreate sets mActivity and mContext, inflates the layout id from
 * getContentViewId, and then calls init, so subclasses can look up views inside init. The back key
 * is routed through doOnBackPressed, which finishes the screen unless a subclass overrides it.
 * showVideoAd hands adCloseCallBack to VideoAd.show as its callback.
 */
package he.chu.yang.ad

import android.app.Activity
import android.content.Context
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.qmuiteam.qmui.widget.dialog.QMUITipDialog

/** 带广告的页面基类：设置布局后调用 init()，返回键交给 doOnBackPressed()。 */
abstract class AdActivity : AppCompatActivity() {

    protected lateinit var mActivity: Activity
    protected lateinit var mContext: Context
    private var loadingDialog: QMUITipDialog? = null

    abstract fun getContentViewId(): Int

    abstract fun init()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mActivity = this
        mContext = this
        setContentView(getContentViewId())
        init()
    }

    /** 激励视频关闭后回调 */
    open fun adCloseCallBack() {}

    fun showVideoAd() {
        VideoAd.show(this) { adCloseCallBack() }
    }

    override fun onBackPressed() {
        doOnBackPressed()
    }

    open fun doOnBackPressed() {
        finish()
    }

    fun showLoading(msg: String) {
        // Any earlier loading dialog is dismissed first, so at most one is referenced and
        // hideLoading can always reach the one on screen.
        hideLoading()
        loadingDialog = tipDialog(QMUITipDialog.Builder.ICON_TYPE_LOADING, msg).apply { show() }
    }

    fun hideLoading() {
        loadingDialog?.dismiss()
        loadingDialog = null
    }

    fun showSuccessTip(msg: String) {
        // Success tips are not stored, so hideLoading never dismisses them.
        tipDialog(QMUITipDialog.Builder.ICON_TYPE_SUCCESS, msg).show()
    }

    private fun tipDialog(iconType: Int, msg: String) =
        QMUITipDialog.Builder(this).setIconType(iconType).setTipWord(msg).create()
}
