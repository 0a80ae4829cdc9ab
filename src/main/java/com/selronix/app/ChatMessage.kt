/*
 * Chat entry whose defaults allow building it with no arguments; the timestamp defaults to
 * creation time and is shown as 24-hour HH:mm in the device locale.
 */
package com.selronix.app

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

data class ChatMessage(
    val id: String = "",
    val userName: String = "",
    val message: String = "",
    val timestamp: Long = System.currentTimeMillis(),
    @JvmField val isEmoji: Boolean = false
) {
    fun getFormattedTime(): String {
        val sdf = SimpleDateFormat("HH:mm", Locale.getDefault())
        return sdf.format(Date(timestamp))
    }
}
