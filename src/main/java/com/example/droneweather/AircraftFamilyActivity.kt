/*
 * Greets the pilot by the name saved in shared preferences and shows one button per aircraft
 * family. Each button opens AircraftListActivity with that family's key as an extra, and Back
 * closes this screen.
 */
package com.example.droneweather

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

class AircraftFamilyActivity : AppCompatActivity() {

    companion object {
        private const val PREFS_NAME = "SkyCheckPreferences"
        private const val KEY_PILOT_NAME = "PilotName"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_aircraft_family)

        val welcomeText = findViewById<TextView>(R.id.familyWelcomeText)
        val prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

        // The default only covers a missing key. Trimming and ifBlank also turn a stored empty or
        // whitespace-only name into "Pilot", while "  Ace  " shows as "Welcome, Ace.".
        val pilotName = prefs.getString(KEY_PILOT_NAME, "Pilot")
            ?.trim()
            .orEmpty()
            .ifBlank { "Pilot" }

        welcomeText.text = "Welcome, $pilotName."

        // Each family key must match a branch in AircraftListActivity's when, because a key it
        // does not recognise falls through to the Mini list.
        setupFamilyButton(R.id.miniSeriesButton, AircraftListActivity.FAMILY_MINI)
        setupFamilyButton(R.id.airSeriesButton, AircraftListActivity.FAMILY_AIR)
        setupFamilyButton(R.id.mavicSeriesButton, AircraftListActivity.FAMILY_MAVIC)
        setupFamilyButton(R.id.phantomSeriesButton, AircraftListActivity.FAMILY_PHANTOM)
        setupFamilyButton(R.id.avataFpvButton, AircraftListActivity.FAMILY_AVATA_FPV)
        setupFamilyButton(R.id.inspireSeriesButton, AircraftListActivity.FAMILY_INSPIRE)
        setupFamilyButton(R.id.neoButton, AircraftListActivity.FAMILY_NEO)
        setupFamilyButton(R.id.legacyCustomButton, AircraftListActivity.FAMILY_LEGACY_CUSTOM)

        findViewById<Button>(R.id.backFamilyButton).setOnClickListener {
            finish()
        }
    }

    /**
     * Each listener captures its own family string, so every button sends a different key. The
     * list screen is stacked on top of this one, so Back there returns here.
     */
    private fun setupFamilyButton(buttonId: Int, family: String) {
        findViewById<Button>(buttonId).setOnClickListener {
            val intent = Intent(this, AircraftListActivity::class.java)
            intent.putExtra(AircraftListActivity.EXTRA_AIRCRAFT_FAMILY, family)
            startActivity(intent)
        }
    }
}
