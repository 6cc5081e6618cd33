// Stands in for the base library's Application (com.wsg.base.application.BaseApplication): keeps the live activities.
package com.wsg.base.application

import android.app.Activity
import android.app.Application
import android.os.Bundle

open class BaseApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                activities.add(activity)
            }

            override fun onActivityDestroyed(activity: Activity) {
                activities.remove(activity)
            }

            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        })
    }

    companion object {
        lateinit var instance: BaseApplication
        private val activities = mutableListOf<Activity>()

        @JvmStatic
        fun finishAct(cls: Class<*>) {
            activities.filter { it.javaClass == cls }.forEach { it.finish() }
        }
    }
}
