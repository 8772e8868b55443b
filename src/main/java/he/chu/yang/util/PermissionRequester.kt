/*
 * Requests several runtime permissions through the activity's result registry. onGranted runs only
 * if every permission is granted; a denial or an empty result calls nothing.
 */
package he.chu.yang.util

import android.content.Context

import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts

/** 申请权限，全部授予后回调 onGranted */
object PermissionRequester {

    fun requestPermissions(context: Context, onGranted: () -> Unit, vararg permissions: String) {
        lateinit var launcher: ActivityResultLauncher<Array<String>>
        // The context must be a ComponentActivity or the cast throws. launcher is lateinit because
        // its own callback unregisters it.
        launcher = (context as ComponentActivity).activityResultRegistry
            .register("permissions", ActivityResultContracts.RequestMultiplePermissions()) { result ->
                launcher.unregister()
                if (result.isNotEmpty() && result.values.all { it }) onGranted()
            }
        launcher.launch(arrayOf(*permissions))
    }
}
