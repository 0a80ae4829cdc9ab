/*
 * Shown by the splash screen until setup is done, to record whether chat should be displayed.
 * onCreate opens PlayTVPrefs and checks whether the device reports a TV feature, and only then
 * does setupUI choose the title and description text by device type. The checkbox starts checked
 * either way. Pressing continue saves show_chat together with setup_completed, the flag the splash
 * screen reads to skip this screen on later launches, then opens MainActivity.
 */
package com.selronix.app

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

class SetupActivity : AppCompatActivity() {

    private lateinit var prefs: SharedPreferences
    private var isTvDevice: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setup)
        
        prefs = getSharedPreferences("PlayTVPrefs", MODE_PRIVATE)
        // Has to run before setupUI, which reads isTvDevice.
        isTvDevice = detectTvDevice()
        
        setupUI()
    }
    
    private fun detectTvDevice(): Boolean {
        // Either feature is enough for the device to count as a TV.
        return packageManager.hasSystemFeature("android.software.leanback") ||
               packageManager.hasSystemFeature("android.hardware.type.television")
    }

    private fun setupUI() {
        val titleText = findViewById<TextView>(R.id.setup_title)
        val chatContainer = findViewById<LinearLayout>(R.id.chat_option_container)
        val chatCheckbox = findViewById<CheckBox>(R.id.chat_checkbox)
        val chatDescription = findViewById<TextView>(R.id.chat_description)
        val continueButton = findViewById<Button>(R.id.btn_continue)

        // Siempre mostrar el chat, pero diferente texto según dispositivo
        if (isTvDevice) {
            // TV: Chat en modo lectura por defecto
            titleText.text = "Configuración de Ilumina TV"
            chatDescription.text = "Mostrar chat en modo lectura (solo visualización)"
            chatCheckbox.isChecked = true
        } else {
            // Móvil/Tablet: Chat activo
            titleText.text = "Bienvenido a Ilumina TV"
            chatDescription.text = "Activar chat en vivo (interacción con otros usuarios)"
            chatCheckbox.isChecked = true
        }

        continueButton.setOnClickListener {
            val showChat = chatCheckbox.isChecked
            
            // Both keys go in one edit, so they are applied together; apply writes to disk in the
            // background.
            prefs.edit()
                .putBoolean("show_chat", showChat)
                .putBoolean("setup_completed", true)
                .apply()
            
            // Ir a MainActivity (que lanzará el PlayerActivity)
            val intent = Intent(this, MainActivity::class.java)
            startActivity(intent)
            // Finishing keeps Back from returning to setup.
            finish()
        }
    }
}
