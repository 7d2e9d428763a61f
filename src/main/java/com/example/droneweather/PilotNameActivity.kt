/*
 * Asks for the pilot's name, saves it trimmed to shared preferences and then opens the aircraft
 * family screen; the back button only finishes this screen.
 */
package com.example.droneweather

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity

class PilotNameActivity : AppCompatActivity() {

    companion object {
        /**
         * Other screens read the name from this file and key, so both names must stay matched with
         * theirs.
         */
        private const val PREFS_NAME = "SkyCheckPreferences"
        private const val KEY_PILOT_NAME = "PilotName"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pilot_name)

        val nameInput = findViewById<EditText>(R.id.pilotNameInput)

        // A blank name is stored as it is; AircraftFamilyActivity greets "Pilot" then.
        findViewById<Button>(R.id.continuePilotNameButton).setOnClickListener {
            // apply() writes to disk in the background but updates the in-memory preferences at
            // once, so the next screen's read already sees the new name.
            getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit()
                .putString(KEY_PILOT_NAME, nameInput.text.toString().trim())
                .apply()

            startActivity(Intent(this, AircraftFamilyActivity::class.java))
        }

        findViewById<Button>(R.id.backPilotNameButton).setOnClickListener {
            // Returns to whichever screen started this one.
            finish()
        }
    }
}
