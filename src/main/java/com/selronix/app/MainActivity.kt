/*
 * Reads the stream URL from PlayTVPrefs, using a built-in HLS address when none is stored, and
 * passes it with a fixed title to PlayerActivity. It then finishes, so Back skips this screen.
 */
package com.selronix.app

import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.FragmentActivity

class MainActivity : FragmentActivity() {
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        // URL del stream
        val streamUrl = getSharedPreferences("PlayTVPrefs", MODE_PRIVATE)
            .getString("stream_url", "http://203.0.113.10:8080/hls/ilumina/index.m3u8")
        
        // Intent to launch PlayerActivity
        val intent = Intent(this, PlayerActivity::class.java).apply {
            putExtra("VIDEO_URL", streamUrl)
            putExtra("TITLE", "Ilumina TV")
        }
        startActivity(intent)
        finish()
    }
}
