// Stand-in for Anko's startActivity (Anko is not served): starts activity T with the pairs as extras.
package org.jetbrains.anko

import android.app.Activity
import android.content.Context
import android.content.Intent

inline fun <reified T : Activity> Context.startActivity(vararg params: Pair<String, Any?>) {
    val intent = Intent(this, T::class.java)
    for ((key, value) in params) {
        if (value is Int) intent.putExtra(key, value) else intent.putExtra(key, value?.toString())
    }
    startActivity(intent)
}
