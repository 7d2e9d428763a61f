/*
 * Lets the user name a chosen aircraft and add it to the hangar. The model name, family and flight
 * profile arrive as extras, and the nickname field starts filled with the model name. Tapping Add
 * passes all four values to HangarStorage, plays a landing sound and shows a toast. After a delay
 * it opens MyHangarActivity and closes this screen.
 */
package com.example.droneweather

import android.content.Intent
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity

class AircraftNameActivity : AppCompatActivity() {

    companion object {
        const val EXTRA_AIRCRAFT_NAME = "AIRCRAFT_NAME"
        const val EXTRA_AIRCRAFT_FAMILY = "AIRCRAFT_FAMILY"
        const val EXTRA_FLIGHT_PROFILE = "FLIGHT_PROFILE"

        private const val PREFS_NAME = "SkyCheckPreferences"
        private const val KEY_HANGAR_BUILT = "HangarBuilt"
        private const val KEY_AIRCRAFT_NAME = "SelectedAircraftName"
        private const val KEY_AIRCRAFT_NICKNAME = "SelectedAircraftNickname"
        private const val KEY_AIRCRAFT_FAMILY = "SelectedAircraftFamily"
        private const val KEY_FLIGHT_PROFILE = "SelectedFlightProfile"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_aircraft_name)

        // A missing name falls back to "Aircraft", while a missing family or profile becomes an
        // empty string that is passed on as it is.
        val aircraftName = intent.getStringExtra(EXTRA_AIRCRAFT_NAME) ?: "Aircraft"
        val aircraftFamily = intent.getStringExtra(EXTRA_AIRCRAFT_FAMILY) ?: ""
        val flightProfile = intent.getStringExtra(EXTRA_FLIGHT_PROFILE) ?: ""

        val title = findViewById<TextView>(R.id.aircraftNameTitle)
        val nicknameInput = findViewById<EditText>(R.id.aircraftNicknameInput)
        val addButton = findViewById<Button>(R.id.addAircraftButton)
        val backButton = findViewById<Button>(R.id.backAircraftNameButton)

        title.text = aircraftName
        nicknameInput.setText(aircraftName)

        addButton.setOnClickListener {
            // One tap adds the aircraft once; the screen closes after the delay below.
            addButton.isEnabled = false
            val rawNickname = nicknameInput.text.toString().trim()
            // Clearing the field or typing only spaces stores the model name as the nickname, so "
            // " is saved as the title shown above.
            val nickname = rawNickname.ifBlank { aircraftName }

            HangarStorage.addAircraft(this, aircraftName, nickname, aircraftFamily, flightProfile)

            val landingSound = MediaPlayer.create(this, R.raw.landing)

            // The player releases itself when playback ends, because no other reference to it is
            // kept once this listener returns.
            landingSound.setOnCompletionListener { mp ->
                mp.release()
            }

            landingSound.start()

            Toast.makeText(
                this,
                "$nickname added to your hangar",
                Toast.LENGTH_SHORT
            ).show()

            val intent = Intent(this, MyHangarActivity::class.java)
            // If the hangar screen is already in the back stack, CLEAR_TOP removes the activities
            // above it, so Back from the hangar does not return to these picker screens.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or
                    Intent.FLAG_ACTIVITY_NEW_TASK

            // Let the landing sound and toast play before switching to the hangar
            Handler(mainLooper).postDelayed({
                // This runs on the main thread 1500 ms after the tap. The button stays disabled
                // meanwhile, so a second tap cannot add a duplicate.
                startActivity(intent)
                finish()
            }, 1500)
        }

        // Back leaves without saving anything to the hangar.
        backButton.setOnClickListener {
            finish()
        }
    }
}
