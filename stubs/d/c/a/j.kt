// Stand-in for the permission helper that the app calls by its short name d.c.a.j.
package d.c.a

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager

import androidx.core.app.ActivityCompat

object j {
    /** Whether [permission] is granted. */
    fun d(context: Context, permission: String) =
        ActivityCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

    /** Asks the system for [permission]. */
    fun n(activity: Activity, permission: String) = ActivityCompat.requestPermissions(activity, arrayOf(permission), 0)
}
