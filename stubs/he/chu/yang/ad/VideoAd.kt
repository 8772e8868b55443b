// Stand-in for the ad SDK's rewarded video: it shows no ad and reports the ad closed at once.
package he.chu.yang.ad

import android.app.Activity

object VideoAd {
    fun show(activity: Activity, onClose: () -> Unit) = onClose()
}
