/*
 * Plays the stream named by the intent's VIDEO_URL extra in an ExoPlayer, shows the TITLE extra,
 * and can show a chat fed by ChatManager beside it. The player is built and prepared once in
 * onCreate, then started in onStart, paused in onStop and released in onDestroy after the chat
 * disconnects. The show_chat preference decides whether any chat is set up; TV devices get a
 * read-only chat. Sending needs a stored user_name, so a missing name opens a dialog that saves it
 * and then retries the same send.
 */
package com.selronix.app

import android.app.Dialog
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.ui.PlayerView

class PlayerActivity : AppCompatActivity() {

    private lateinit var prefs: SharedPreferences
    private lateinit var player: ExoPlayer
    /**
     * Stays null when chat is turned off, so the safe calls in onDestroy and sendMessage then do
     * nothing.
     */
    private var chatManager: ChatManager? = null
    private val chatAdapter = ChatAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_player)

        prefs = getSharedPreferences("PlayTVPrefs", MODE_PRIVATE)
        findViewById<TextView>(R.id.app_title).text = intent.getStringExtra("TITLE")

        player = ExoPlayer.Builder(this).build()
        findViewById<PlayerView>(R.id.player_view).player = player
        player.setMediaItem(MediaItem.fromUri(intent.getStringExtra("VIDEO_URL").orEmpty()))
        player.prepare()

        setupChat()
    }

    override fun onStart() {
        super.onStart()
        // Prepared once in onCreate, so every return to the foreground resumes the same media item
        // rather than loading it again.
        player.play()
    }

    override fun onStop() {
        super.onStop()
        player.pause()
    }

    override fun onDestroy() {
        // The chat is disconnected before the player is released and before the superclass call.
        chatManager?.disconnect()
        player.release()
        super.onDestroy()
    }

    private fun setupChat() {
        val chatContainer = findViewById<View>(R.id.chat_container)
        val toggleButton = findViewById<View>(R.id.btn_toggle_chat)
        // show_chat defaults to true, so chat is shown until something stores false; when it is
        // off, no adapter or ChatManager is created at all.
        if (!prefs.getBoolean("show_chat", true)) {
            chatContainer.visibility = View.GONE
            toggleButton.visibility = View.GONE
            return
        }
        toggleButton.setOnClickListener {
            chatContainer.visibility = if (chatContainer.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        }

        val recyclerView = findViewById<RecyclerView>(R.id.chat_recycler_view)
        // stackFromEnd fills the list from the bottom, so a short chat sits next to the input like
        // a message thread.
        recyclerView.layoutManager = LinearLayoutManager(this).apply { stackFromEnd = true }
        recyclerView.adapter = chatAdapter
        val manager = ChatManager()
        chatManager = manager
        manager.connect(object : ChatManager.ChatListener {
            override fun onMessageReceived(message: ChatMessage) {
                chatAdapter.addMessage(message)
                // Scrolling to the last index after each add keeps the newest message in view.
                recyclerView.scrollToPosition(chatAdapter.itemCount - 1)
            }

            // The adapter keeps its own latest 50, so a removal needs nothing here.
            override fun onMessageRemoved(messageId: String) {}
        })

        // TV: chat en modo lectura
        if (packageManager.hasSystemFeature("android.software.leanback") ||
            packageManager.hasSystemFeature("android.hardware.type.television")) {
            // Only the input row is hidden here, so the toggle button wired above still shows and
            // hides the chat on TV.
            findViewById<View>(R.id.chat_input_container).visibility = View.GONE
            return
        }
        val chatInput = findViewById<EditText>(R.id.chat_input)
        findViewById<View>(R.id.btn_send).setOnClickListener {
            // The clearing callback runs only once the send happens, so text typed before the name
            // dialog survives until it is sent.
            sendMessage(chatInput.text.toString(), false) { chatInput.text.clear() }
        }
        findViewById<View>(R.id.btn_emoji).setOnClickListener { sendMessage("😀", true) {} }
    }

    private fun sendMessage(text: String, isEmoji: Boolean, onSent: () -> Unit) {
        // Blank text returns before the name check, so pressing send with an empty field never
        // opens the dialog.
        if (text.isBlank()) return
        val userName = prefs.getString("user_name", null)
        if (userName == null) {
            // With no stored name, the dialog's callback calls this method again with the same
            // arguments, and that second call finds the saved name.
            askUserName { sendMessage(text, isEmoji, onSent) }
            return
        }
        chatManager?.sendMessage(userName, text, isEmoji)
        // Trimming of old messages is requested after every send.
        chatManager?.clearOldMessages()
        onSent()
    }

    private fun askUserName(onNameSet: () -> Unit) {
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_user_name)
        dialog.findViewById<View>(R.id.btn_confirm).setOnClickListener {
            val name = dialog.findViewById<EditText>(R.id.et_user_name).text.toString().trim()
            // An empty or whitespace-only name is ignored and the dialog stays open; a valid name
            // is saved, the dialog is dismissed, and only then does the retry run.
            if (name.isEmpty()) return@setOnClickListener
            prefs.edit().putString("user_name", name).apply()
            dialog.dismiss()
            onNameSet()
        }
        dialog.show()
    }
}
