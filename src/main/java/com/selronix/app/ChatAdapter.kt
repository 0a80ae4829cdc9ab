/*
 * Shows chat messages in a RecyclerView, keeping them in arrival order alongside a set of their
 * ids. addMessage ignores any message whose id is already held, appends the rest, and drops the
 * oldest once the list exceeds ChatManager.MAX_MESSAGES. The id set is trimmed in step, so a
 * dropped id can be accepted again later. onBindViewHolder fills each row's three TextViews from
 * the message at that position, and clear empties both collections.
 */
package com.selronix.app

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

class ChatAdapter : RecyclerView.Adapter<ChatAdapter.MessageViewHolder>() {

    private val messages = mutableListOf<ChatMessage>()
    /**
     * Must always hold exactly the ids of the entries in messages, so every add, trim and clear
     * changes both.
     */
    private val messageIds = mutableSetOf<String>() // Para evitar duplicados

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_chat_message, parent, false)
        return MessageViewHolder(view)
    }

    override fun onBindViewHolder(holder: MessageViewHolder, position: Int) {
        val message = messages[position]
        
        // Establecer nombre del usuario
        holder.userNameText.text = message.userName
        
        // Establecer mensaje
        holder.messageText.text = message.message
        
        // Establecer tiempo
        holder.timeText.text = message.getFormattedTime()
        
        // Estilo para emojis
        if (message.isEmoji) {
            // Rows are recycled, so the size is set on both branches; otherwise an emoji row's
            // large text would carry over to a later plain row.
            holder.messageText.textSize = 24f
        } else {
            holder.messageText.textSize = 14f
        }
    }

    override fun getItemCount(): Int = messages.size

    fun addMessage(message: ChatMessage) {
        // Evitar duplicados
        if (messageIds.contains(message.id)) return
        
        messageIds.add(message.id)
        messages.add(message)
        
        // Limitar a últimos 50 mensajes
        if (messages.size > ChatManager.MAX_MESSAGES) {
            // At most one entry is removed, since each call adds only one.
            val removed = messages.removeAt(0)
            notifyItemRemoved(0)
            messageIds.remove(removed.id)
        }
        
        // The index is taken after any trim: if MAX_MESSAGES were 50, a 51st message removes index
        // 0 and is reported as inserted at 49.
        notifyItemInserted(messages.size - 1)
    }

    fun clear() {
        messages.clear()
        messageIds.clear()
        // Every row goes, so the whole list is redrawn.
        notifyDataSetChanged()
    }

    class MessageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val userNameText: TextView = itemView.findViewById(R.id.chat_user_name)
        val messageText: TextView = itemView.findViewById(R.id.chat_message)
        val timeText: TextView = itemView.findViewById(R.id.chat_time)
    }
}
