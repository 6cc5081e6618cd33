/*
 * Builds LaunchActivity through Robolectric's setup() lifecycle and checks its first screen: the
 * view with id time_hint must exist, and the text gathered from the activity must include both the
 * app name and the privacy title.
 */
package com.cyvera

import com.cyvera.activity.LaunchActivity
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

/** README's start command: the app's first screen on a first run. */
class StartTest : AppTest() {
    @Test
    fun firstScreen() {
        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        val shown = texts(activity)
        println("First screen: $shown")
        assertNotNull(activity.findViewById<android.view.View>(R.id.time_hint))
        assertTrue(shown.contains(app.getString(R.string.app_name)))
        assertTrue(shown.contains(app.getString(R.string.privacy_title)))
    }
}
