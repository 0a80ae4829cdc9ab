/*
 * Exercises ChatManager against the in-memory database and ChatAdapter on its own. Before each
 * test the chat node is removed and the looper idled, so deliveries from earlier writes are run
 * before the test starts. Messages reach the listener only when the looper is idled, which
 * sendAndIdle does after each send.
 */
package com.selronix.app

import android.os.Looper.getMainLooper
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.database.FirebaseDatabase
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ChatTest {
    private val manager = ChatManager()
    /**
     * A message may be delivered more than once, so the first test keeps one entry per id.
     */
    private val received = mutableListOf<ChatMessage>()
    private val listener = object : ChatManager.ChatListener {
        override fun onMessageReceived(message: ChatMessage) { received += message }
        override fun onMessageRemoved(messageId: String) {}
    }

    @Before
    fun emptyStore() {
        FirebaseDatabase.getInstance().getReference("chat").removeValue()
        shadowOf(getMainLooper()).idle()
    }

    private fun sendAndIdle(userName: String, text: String, isEmoji: Boolean = false) {
        manager.sendMessage(userName, text, isEmoji)
        shadowOf(getMainLooper()).idle()
    }

    @Test
    fun sentMessagesArriveInOrderWithTheirKeys() {
        manager.connect(listener)
        // Padded names and text are expected to arrive trimmed, while a blank text or a blank name
        // is expected to send nothing.
        sendAndIdle(" Ana ", "hola ")
        sendAndIdle("Ana", "  ")
        sendAndIdle(" ", "nadie")
        sendAndIdle("Luis", "😀", true)
        val unique = received.distinctBy { it.id }
        assertEquals(listOf("Ana: hola", "Luis: 😀"), unique.map { "${it.userName}: ${it.message}" })
        // Keys must grow in send order; in the stub they are time followed by a counter.
        assertTrue(unique[1].isEmoji && unique[0].id.isNotEmpty() && unique[0].id < unique[1].id)
    }

    @Test
    fun clearOldMessagesKeepsNewest50AndDisconnectStopsDelivery() {
        // All 53 are stored before any listener exists; the trim is expected to keep m3 to m52.
        repeat(53) { manager.sendMessage("u", "m$it") }
        manager.clearOldMessages()
        manager.connect(listener)
        shadowOf(getMainLooper()).idle()
        // Disconnecting after the idle means the later message is stored but never delivered,
        // because the stub checks for the listener when its posted delivery runs.
        manager.disconnect()
        sendAndIdle("u", "tarde")
        // The stored messages come back as a sorted copy keyed by push key, so its values are in
        // send order.
        val stored = FirebaseDatabase.getInstance().read("chat/messages") as Map<*, *>
        assertEquals((3..52).map { "m$it" } + "tarde", stored.values.map { (it as ChatMessage).message })
        assertEquals("m52", received.last().message)
    }

    @Test
    fun adapterSkipsRepeatsKeepsLatest50AndSizesEmoji() {
        val adapter = ChatAdapter()
        val removed = mutableListOf<Int>()
        // Records where each removal starts. Adding m0 to m50 gives 51 messages, so the adapter
        // drops the oldest, at position 0.
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeRemoved(start: Int, count: Int) { removed += start }
        })
        (0..50).forEach { adapter.addMessage(ChatMessage(id = "m$it", message = "m$it")) }
        // A repeated id is expected to be ignored even with new text.
        adapter.addMessage(ChatMessage(id = "m50", message = "again"))
        // m0 was already dropped, so it is accepted again and pushes m1 out, also at position 0;
        // hence the two zero removals.
        adapter.addMessage(ChatMessage(id = "m0", message = "m0", isEmoji = true))
        val holder = adapter.onCreateViewHolder(FrameLayout(RuntimeEnvironment.getApplication()), 0)
        val texts = (0 until adapter.itemCount).map { adapter.onBindViewHolder(holder, it); holder.messageText.text }
        assertEquals((2..50).map { "m$it" } + "m0", texts)
        assertEquals(listOf(0, 0), removed)
        // The last bind was the emoji message m0, whose text must be larger than that of the plain
        // message at position 0.
        val emojiSize = holder.messageText.textSize
        adapter.onBindViewHolder(holder, 0)
        assertTrue(emojiSize > holder.messageText.textSize)
    }
}
