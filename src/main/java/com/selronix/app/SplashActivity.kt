package com.selronix.app

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.animation.AnimationUtils
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity

class SplashActivity : AppCompatActivity() {

    private lateinit var prefs: SharedPreferences
    private val handler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        
        prefs = getSharedPreferences("PlayTVPrefs", MODE_PRIVATE)
        
        // Aplicar animaciones
        val logoImageView = findViewById<ImageView>(R.id.splash_logo)
        
        val fadeIn = AnimationUtils.loadAnimation(this, android.R.anim.fade_in)
        val slowFadeIn = AnimationUtils.loadAnimation(this, android.R.anim.fade_in)
        slowFadeIn.duration = 1500L
        
        // Animar logo (fade-in)
        logoImageView.startAnimation(fadeIn)
        
        // Esperar 2 segundos y luego decidir adónde ir
        handler.postDelayed({
            // Runs 2000 ms after onCreate on the main thread unless onDestroy came first; the setup
            // flag is read only at that moment.
            if (isFirstLaunch()) {
                // Primera vez: ir a SetupActivity
                val intent = Intent(this, SetupActivity::class.java)
                startActivity(intent)
            } else {
                // Ya configurado: ir directo a MainActivity (que lanza PlayerActivity)
                val intent = Intent(this, MainActivity::class.java)
                startActivity(intent)
            }
            // Finishing in both branches keeps Back from returning to the splash.
            finish()
        }, 2000)
    }

    override fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }
    
    private fun isFirstLaunch(): Boolean {
        // A missing flag defaults to false, so a fresh install counts as a first launch until
        // SetupActivity saves it.
        return !prefs.getBoolean("setup_completed", false)
    }
}
