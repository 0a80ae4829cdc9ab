/*
 * Robolectric tests drive the app's screens: splash routing on setup_completed, setup saving its
 * choices on a TV, the main screen handing the configured stream to the player, playback of a
 * local stream, and chat behaviour on phone and TV. Each test reads and writes the same
 * PlayTVPrefs file the app uses. Work posted to the main looper, such as delayed launches and
 * database deliveries, runs only when a test idles the looper, so the helpers idle after each
 * action. launch() empties the chat store and seeds one message from Luis before starting the
 * player, so that message is always the first chat row.
 */
package com.selronix.app

import android.content.Intent
import android.os.Looper.getMainLooper
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.exoplayer2.ui.PlayerView
import com.google.firebase.database.FirebaseDatabase
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric.buildActivity
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AppTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Mode 0 is MODE_PRIVATE, which matches what PlayerActivity opens.
     */
    private val prefs = app.getSharedPreferences("PlayTVPrefs", 0)

    /**
     * Each call takes the next started activity off Robolectric's queue, so consecutive calls see
     * successive launches.
     */
    private fun started() = shadowOf(app).nextStartedActivity?.component?.className

    /**
     * Advances the paused main looper's clock by ms and runs whatever has become due; with 0 it
     * runs only the tasks due now.
     */
    private fun idle(ms: Long = 0) = shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun launch(): PlayerActivity {
        FirebaseDatabase.getInstance().getReference("chat").removeValue()
        ChatManager().sendMessage("Luis", "hola")
        val intent = Intent(app, PlayerActivity::class.java).putExtra("VIDEO_URL", LocalStream.url).putExtra("TITLE", "Ilumina TV")
        // setup() carries the activity through create, start and resume; the idle after it lets
        // database deliveries posted to the looper reach the adapter.
        return buildActivity(PlayerActivity::class.java, intent).setup().get().also { idle() }
    }

    /**
     * Idling after the click lets anything the click posted run before the test checks the result.
     */
    private fun PlayerActivity.click(id: Int) = findViewById<View>(id).performClick().also { idle() }

    /**
     * isShown is false if the view or any ancestor is hidden, so hiding a container counts for
     * everything inside it.
     */
    private fun PlayerActivity.shown(id: Int) = findViewById<View>(id).isShown

    @Test
    fun splashOpensSetupOnFirstLaunchAndMainOnceConfigured() {
        buildActivity(SplashActivity::class.java).setup()
        // Nothing may start after one second, but SetupActivity must have started by two.
        idle(1000)
        assertNull(started())
        idle(1000)
        assertEquals(SetupActivity::class.java.name, started())
        // Once setup_completed is stored, a fresh splash must lead to MainActivity instead.
        prefs.edit().putBoolean("setup_completed", true).apply()
        buildActivity(SplashActivity::class.java).setup()
        idle(2000)
        assertEquals(MainActivity::class.java.name, started())
    }

    @Test
    fun setupOnTvSavesChoiceAndOpensMain() {
        // Reporting the leanback feature makes the app treat the device as a TV.
        shadowOf(app.packageManager).setSystemFeature("android.software.leanback", true)
        val setup = buildActivity(SetupActivity::class.java).setup().get()
        assertEquals("Configuración de Ilumina TV", setup.findViewById<TextView>(R.id.setup_title).text)
        setup.findViewById<CheckBox>(R.id.chat_checkbox).performClick()
        setup.findViewById<View>(R.id.btn_continue).performClick()
        // A single click on the chat box is expected to leave show_chat stored as false and setup
        // marked as done.
        assertFalse(prefs.getBoolean("show_chat", true))
        assertTrue(prefs.getBoolean("setup_completed", false))
        assertEquals(MainActivity::class.java.name, started())
    }

    @Test
    fun mainStartsPlayerWithTheConfiguredStream() {
        // This URL is only compared as text, because only create runs and the player screen is
        // never built.
        val url = "http://127.0.0.1:9/live.m3u8"
        prefs.edit().putString("stream_url", url).apply()
        // MainActivity is expected to start the player and finish during create itself.
        assertTrue(buildActivity(MainActivity::class.java).create().get().isFinishing)
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(PlayerActivity::class.java.name, intent.component?.className)
        assertEquals(url, intent.getStringExtra("VIDEO_URL"))
        assertEquals("Ilumina TV", intent.getStringExtra("TITLE"))
    }

    @Test
    fun playerPlaysTheGivenStreamAndShowsTheTitle() {
        val activity = launch()
        assertEquals("Ilumina TV", activity.findViewById<TextView>(R.id.app_title).text)
        val player = activity.findViewById<PlayerView>(R.id.player_view).player!!
        // Polls up to 400 times, each time with 50 ms of looper time and a 10 ms real sleep, so
        // ExoPlayer's own threads and the local server can make progress.
        for (i in 0 until 400) {
            if (player.playbackState >= 3) break
            idle(50)
            Thread.sleep(10)
        }
        assertNull(player.playerError)
        // ExoPlayer's states 3 and 4 are READY and ENDED.
        assertTrue(player.playbackState >= 3) // READY or ENDED
        // The player must have fetched both the playlist and the first segment from the local
        // server.
        assertTrue(LocalStream.requests.containsAll(listOf("/index.m3u8", "/seg0.ts")))
    }

    @Test
    fun phoneAsksTheNameOnceThenSendsTextAndEmoji() {
        val player = launch()
        player.click(R.id.btn_send)
        // With an empty input, pressing send opens no dialog.
        assertNull(ShadowDialog.getLatestDialog())
        player.findViewById<TextView>(R.id.chat_input).text = "buenas"
        player.click(R.id.btn_send)
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.btn_confirm).performClick()
        // Confirming with an empty name leaves the dialog open.
        assertTrue(dialog.isShowing)
        dialog.findViewById<TextView>(R.id.et_user_name).text = "Ana"
        dialog.findViewById<View>(R.id.btn_confirm).performClick()
        // The name is stored by now, so the emoji goes out with no second dialog.
        player.click(R.id.btn_emoji)
        assertFalse(dialog.isShowing)
        val list = player.findViewById<RecyclerView>(R.id.chat_recycler_view)
        // The expected time comes from a fresh message, so all three rows must format to the same
        // time as the moment of this check.
        val time = ChatMessage().getFormattedTime()
        // Rows read as name, text and time, in order: the seeded message, the text sent after
        // naming, then the emoji.
        assertEquals(listOf("Luis hola $time", "Ana buenas $time", "Ana 😀 $time"), (0 until list.childCount).map { i ->
            listOf(R.id.chat_user_name, R.id.chat_message, R.id.chat_time).joinToString(" ") { list.getChildAt(i).findViewById<TextView>(it).text }
        })
        // The input is cleared only after the deferred send has run.
        assertEquals("", player.findViewById<TextView>(R.id.chat_input).text.toString())
    }

    @Test
    fun tvChatIsReadOnlyAndToggles() {
        shadowOf(app.packageManager).setSystemFeature("android.hardware.type.television", true)
        val player = launch()
        // On TV the chat is visible but its input row is not, and the toggle flips the whole
        // container.
        assertTrue(player.shown(R.id.chat_container))
        assertFalse(player.shown(R.id.chat_input_container))
        player.click(R.id.btn_toggle_chat)
        assertFalse(player.shown(R.id.chat_container))
        player.click(R.id.btn_toggle_chat)
        assertTrue(player.shown(R.id.chat_container))
    }

    @Test
    fun noChatWhenSetupTurnedItOff() {
        prefs.edit().putBoolean("show_chat", false).apply()
        val player = launch()
        assertFalse(player.shown(R.id.chat_container) || player.shown(R.id.btn_toggle_chat))
        // With chat off, setup returns before any adapter is attached.
        assertNull(player.findViewById<RecyclerView>(R.id.chat_recycler_view).adapter)
    }
}
