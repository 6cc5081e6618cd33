// Stands in for the base library's ActivityMessenger (com.wsg.base.ext): start an activity, get its result in a callback.
package com.wsg.base.ext

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

object ActivityMessenger {
    inline fun <reified T : Activity> startActivityForResult(
        starter: FragmentActivity,
        vararg params: Pair<String, Any?>,
        crossinline callback: (Intent?) -> Unit
    ) = startForResult(starter, Intent(starter, T::class.java).putExtras(*params)) { callback(it) }

    @PublishedApi
    internal fun startForResult(starter: FragmentActivity, intent: Intent, callback: (Intent?) -> Unit) {
        val fm = starter.supportFragmentManager
        val ghost = GhostFragment()
        ghost.intent = intent
        ghost.callback = {
            fm.beginTransaction().remove(ghost).commitAllowingStateLoss()
            callback(it)
        }
        fm.beginTransaction().add(ghost, "ActivityMessenger").commitAllowingStateLoss()
    }
}

class GhostFragment : Fragment() {
    var intent: Intent? = null
    var callback: ((Intent?) -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        @Suppress("DEPRECATION")
        startActivityForResult(intent, 1)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        @Suppress("DEPRECATION")
        super.onActivityResult(requestCode, resultCode, data)
        callback?.invoke(if (resultCode == Activity.RESULT_OK) data else null)
    }
}
