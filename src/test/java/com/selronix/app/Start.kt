/*
 * Runs the real app one screen at a time from typed commands. It stores the stream URL, opens the
 * launcher activity, then reads lines from standard input: "click id", "type id text" or "wait
 * seconds". After each line it idles the looper and prints the current screen. follow() keeps
 * opening each newly started activity until none is pending, so the printout is always the newest
 * screen and any dialog showing over it.
 */
package com.selronix.app

import android.app.Activity
import android.content.Intent
import android.os.Looper.getMainLooper
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView
import com.google.android.exoplayer2.ui.PlayerView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** The host's part for ./start: runs the app and prints each screen. */
@RunWith(RobolectricTestRunner::class)
class Start {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var activity: Activity

    @Test
    fun run() {
        // An absent or empty stream property falls back to the local test server.
        val url = System.getProperty("stream").orEmpty().ifEmpty { LocalStream.url }
        app.getSharedPreferences("PlayTVPrefs", 0).edit().putString("stream_url", url).apply()
        val main = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        // Opens the first activity that answers the launcher intent, as a home screen would.
        open(Intent().setClassName(app, app.packageManager.queryIntentActivities(main, 0)[0].activityInfo.name))
        while (true) {
            // A limit of 3 keeps the spaces in typed text; the loop ends when input runs out.
            val words = readLine()?.split(" ", limit = 3) ?: break
            // A view is looked for in a showing dialog first, then in the activity.
            val view = { dialog()?.findViewById(id(words[1])) ?: activity.findViewById<View>(id(words[1])) }
            when (words[0]) {
                "click" -> view().performClick()
                "type" -> (view() as TextView).text = words.getOrElse(2) { "" }
                "wait" -> repeat((words[1].toDouble() * 20).toInt()) {
                    // Each step is 50 ms of looper time plus a 10 ms real sleep, so "wait 1.5"
                    // takes 30 steps.
                    shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50))
                    Thread.sleep(10)
                }
            }
            shadowOf(getMainLooper()).idle()
            follow()
        }
    }

    private fun open(intent: Intent) {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        activity = Robolectric.buildActivity(type, intent).setup().get()
        follow()
    }

    /**
     * Opening a started activity calls follow again, so chains of launches are followed until none
     * is pending.
     */
    private fun follow() = shadowOf(app).nextStartedActivity?.let(::open) ?: run {
        println("== ${activity.javaClass.simpleName}")
        print(activity.window.decorView)
        dialog()?.let { println("-- dialog"); print(it.window!!.decorView) }
    }

    private fun id(name: String) = app.resources.getIdentifier(name, "id", app.packageName)

    private fun dialog() = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    private fun print(view: View) {
        if (view.visibility != View.VISIBLE) return
        // Only ids in the app's own resource package, which start with 0x7f, are printed by name;
        // a player's state is shown by name, with states 1 to 4 mapping to IDLE to ENDED.
        if (view.id ushr 24 == 0x7f) println("  ${app.resources.getResourceEntryName(view.id)}: " + when (view) {
            is CompoundButton -> "${view.text} [${if (view.isChecked) "x" else " "}]"
            is TextView -> view.text
            is PlayerView -> view.player!!.run {
                "${listOf("", "IDLE", "BUFFERING", "READY", "ENDED")[playbackState]} ${currentMediaItem?.localConfiguration?.uri} " +
                    playerError?.message.orEmpty()
            }
            else -> ""
        })
        // Recursion stops at invisible views, so a hidden group's children are never printed.
        if (view is ViewGroup) for (i in 0 until view.childCount) print(view.getChildAt(i))
    }
}
