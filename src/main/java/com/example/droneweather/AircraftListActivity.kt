/*
 * Builds the model-picker screen for one aircraft family. The family key from the launching intent
 * selects a title, a prompt and a list from AircraftRepository, and one button is generated per
 * profile in that list. Tapping a model forwards its name, family and capabilityProfile to
 * AircraftNameActivity, which reads them under its own extra keys.
 */
package com.example.droneweather

import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

class AircraftListActivity : AppCompatActivity() {

    companion object {
        /**
         * This extra key is read here and written by AircraftFamilyActivity. The FAMILY_* values
         * below are the only keys that have their own branch in onCreate.
         */
        const val EXTRA_AIRCRAFT_FAMILY = "AIRCRAFT_FAMILY"

        const val FAMILY_MINI = "MINI"
        const val FAMILY_AIR = "AIR"
        const val FAMILY_MAVIC = "MAVIC"
        const val FAMILY_PHANTOM = "PHANTOM"
        const val FAMILY_AVATA_FPV = "AVATA_FPV"
        const val FAMILY_INSPIRE = "INSPIRE"
        const val FAMILY_NEO = "NEO"
        const val FAMILY_LEGACY_CUSTOM = "LEGACY_CUSTOM"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_aircraft_list)

        val title = findViewById<TextView>(R.id.aircraftFamilyTitle)
        val question = findViewById<TextView>(R.id.aircraftQuestionText)
        val buttonContainer = findViewById<LinearLayout>(R.id.aircraftButtonContainer)

        // A missing extra and an unknown key both reach the else branch, so such a launch shows
        // the Mini series rather than an empty screen.
        val family = intent.getStringExtra(EXTRA_AIRCRAFT_FAMILY) ?: FAMILY_MINI

        // The when is used as an expression: each branch sets the two labels as a side effect and
        // yields its list as the value.
        val aircraftList = when (family) {
            FAMILY_AIR -> {
                title.text = "AIR SERIES"
                question.text = "Which Air do you own?"
                AircraftRepository.airSeries
            }

            FAMILY_MAVIC -> {
                title.text = "MAVIC SERIES"
                question.text = "Which Mavic do you own?"
                AircraftRepository.mavicSeries
            }

            FAMILY_PHANTOM -> {
                title.text = "PHANTOM SERIES"
                question.text = "Which Phantom do you own?"
                AircraftRepository.phantomSeries
            }

            FAMILY_AVATA_FPV -> {
                title.text = "AVATA / FPV"
                question.text = "Which aircraft do you own?"
                AircraftRepository.avataFpvSeries
            }

            FAMILY_INSPIRE -> {
                title.text = "INSPIRE SERIES"
                question.text = "Which Inspire do you own?"
                AircraftRepository.inspireSeries
            }

            FAMILY_NEO -> {
                title.text = "NEO SERIES"
                question.text = "Which aircraft do you own?"
                AircraftRepository.neoSeries
            }

            FAMILY_LEGACY_CUSTOM -> {
                title.text = "LEGACY & CUSTOM"
                question.text = "Which aircraft do you own?"
                AircraftRepository.legacyCustomSeries
            }

            else -> {
                title.text = "MINI SERIES"
                question.text = "Which Mini do you own?"
                AircraftRepository.miniSeries
            }
        }

        // Buttons are appended in list order after any views already in the container, and an
        // empty list adds none.
        aircraftList.forEach { aircraft ->
            addAircraftButton(buttonContainer, aircraft)
        }

        findViewById<Button>(R.id.backAircraftListButton).setOnClickListener {
            finish()
        }
    }

    private fun addAircraftButton(
        container: LinearLayout,
        aircraft: AircraftProfile
    ) {
        val button = Button(this).apply {
            // The label is upper-cased here in code while isAllCaps is switched off, so the text
            // appears exactly as this string.
            text = aircraft.name.uppercase()
            textSize = 17f
            setTextColor(Color.WHITE)
            isAllCaps = false
            // Tinting keeps the Button's default background drawable and only changes its colour.
            backgroundTintList = ColorStateList.valueOf(Color.parseColor("#163B57"))

            // Width fills the container, and the 58 dp height and 8 dp top margin are converted to
            // pixels so they keep the same physical size on any screen density.
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                dpToPx(58)
            ).apply {
                topMargin = dpToPx(8)
            }

            setOnClickListener {
                val intent = Intent(this@AircraftListActivity, AircraftNameActivity::class.java)
                // These extras use AircraftNameActivity's keys. Its family key has the same string
                // value as EXTRA_AIRCRAFT_FAMILY in this class.
                intent.putExtra(AircraftNameActivity.EXTRA_AIRCRAFT_NAME, aircraft.name)
                intent.putExtra(AircraftNameActivity.EXTRA_AIRCRAFT_FAMILY, aircraft.family)
                intent.putExtra(AircraftNameActivity.EXTRA_FLIGHT_PROFILE, aircraft.capabilityProfile)
                startActivity(intent)
            }
        }

        container.addView(button)
    }

    /**
     * The conversion truncates rather than rounds: at density 2.625, 58 dp gives 152.25, which
     * becomes 152 px.
     */
    private fun dpToPx(dp: Int): Int {
        val density = resources.displayMetrics.density
        return (dp * density).toInt()
    }
}
