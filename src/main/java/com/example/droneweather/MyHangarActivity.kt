/*
 * Shows the stored hangar aircraft as one button each and lets the pilot set one active, rename it
 * or remove it through dialogs. After each storage change, showHangar clears the container and
 * rebuilds it from HangarStorage, so the buttons hold no state beyond the aircraft captured when
 * they were built. Two further buttons open the aircraft family picker and the weather check.
 */
package com.example.droneweather

import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

class MyHangarActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate before showHangar runs; any earlier use throws.
     */
    private lateinit var aircraftContainer: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_hangar)

        aircraftContainer = findViewById(R.id.hangarAircraftContainer)
        showHangar()

        findViewById<Button>(R.id.addHangarAircraftButton).setOnClickListener {
            startActivity(Intent(this, AircraftFamilyActivity::class.java))
        }

        findViewById<Button>(R.id.checkWeatherButton).setOnClickListener {
            startActivity(Intent(this, MainActivity::class.java))
        }
    }

    /**
     * Rebuilds the buttons from storage, so every change shows as it was saved.
     */
    private fun showHangar() {
        aircraftContainer.removeAllViews()

        HangarStorage.getAircraft(this).forEach { aircraft ->
            addHangarButton(aircraft)
        }
    }

    private fun addHangarButton(aircraft: HangarAircraft) {
        val button = Button(this).apply {
            val label = "${aircraft.nickname} (${aircraft.modelName})"
            // The label is uppercased in code, and only the active aircraft gets the "– ACTIVE"
            // suffix, e.g. "SCOUT (MODEL) – ACTIVE".
            text = if (aircraft.isActive) "${label.uppercase()} – ACTIVE" else label.uppercase()
            textSize = 17f
            setTextColor(Color.WHITE)
            // Turned off so the text shows exactly as built above, suffix included.
            isAllCaps = false
            backgroundTintList = ColorStateList.valueOf(
                Color.parseColor(if (aircraft.isActive) "#1E6B4A" else "#163B57")
            )

            // Full width, 58 dp tall, 8 dp apart, each converted by dpToPx for the screen's
            // density.
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                dpToPx(58)
            ).apply {
                topMargin = dpToPx(8)
            }

            // The listener keeps the aircraft as it was when this button was built; the rebuild
            // after each change makes new buttons with fresh data.
            setOnClickListener {
                showAircraftOptions(aircraft)
            }
        }

        aircraftContainer.addView(button)
    }

    private fun showAircraftOptions(aircraft: HangarAircraft) {
        AlertDialog.Builder(this)
            .setTitle(aircraft.nickname)
            .setItems(arrayOf("SET AS ACTIVE", "RENAME", "REMOVE")) { _, which ->
                when (which) {
                    // which is the index into the items array above: 0 sets active, 1 opens
                    // rename, 2 removes.
                    0 -> HangarStorage.setActiveAircraft(this, aircraft.id)
                    1 -> showRenameDialog(aircraft)
                    2 -> HangarStorage.removeAircraft(this, aircraft.id)
                }
                // Also runs after RENAME, where storage has not changed yet; the rename dialog's
                // SAVE rebuilds again once the new name is stored.
                showHangar()
            }
            .show()
    }

    private fun showRenameDialog(aircraft: HangarAircraft) {
        val nicknameInput = EditText(this).apply {
            setText(aircraft.nickname)
        }

        AlertDialog.Builder(this)
            .setTitle("RENAME")
            .setView(nicknameInput)
            .setPositiveButton("SAVE") { _, _ ->
                // A blank entry falls back to the model name, as when the aircraft was added.
                val nickname = nicknameInput.text.toString().trim().ifBlank { aircraft.modelName }
                // Updates by id, so the stored entry changes even though this aircraft object
                // still holds the old nickname.
                HangarStorage.updateNickname(this, aircraft.id, nickname)
                showHangar()
            }
            .setNegativeButton("CANCEL", null)
            .show()
    }

    private fun dpToPx(dp: Int): Int {
        val density = resources.displayMetrics.density
        // Truncates toward zero: 58 dp at a density of 2.625 is 152.25, which becomes 152 px.
        return (dp * density).toInt()
    }
}
