/*
 * Shows the entry screen, which offers full pilot setup or a weather-only shortcut, and checks for
 * an app update on each onCreate. The weather-only path counts taps in shared preferences. Until
 * the hangar flag is true, it switches to a reminder dialog once the count reaches a threshold.
 * Every dialog choice leads to either PilotNameActivity or MainActivity.
 */
package com.example.droneweather

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

class WelcomeActivity : AppCompatActivity() {

    companion object {
        private const val PREFS_NAME = "SkyCheckPreferences"
        private const val KEY_HANGAR_BUILT = "HangarBuilt"
        private const val KEY_WEATHER_ONLY_COUNT = "WeatherOnlyCount"

        /**
         * This is the tap count at which the weather-only button shows the hangar reminder instead
         * of opening weather.
         */
        private const val REMINDER_COUNT = 10
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_welcome)

        val getStartedButton = findViewById<Button>(R.id.getStartedButton)
        val weatherOnlyButton = findViewById<Button>(R.id.weatherOnlyButton)

        getStartedButton.setOnClickListener {
            startActivity(Intent(this, PilotNameActivity::class.java))
        }

        weatherOnlyButton.setOnClickListener {
            handleWeatherOnlyRequest()
        }

        // Already current (null) or a failed check leaves the screen as it is.
        UpdateChecker.checkForUpdate(
            this,
            onResult = { updateInfo ->
                if (updateInfo != null) {
                    showUpdateDialog(updateInfo)
                }
            },
            onError = { }
        )
    }

    /**
     * Download opens downloadUrl with ACTION_VIEW, leaving it to whatever app handles that URI.
     * Later only dismisses the dialog.
     */
    private fun showUpdateDialog(updateInfo: UpdateInfo) {
        AlertDialog.Builder(this)
            .setTitle("Update available")
            .setMessage("Version ${updateInfo.versionName}\n\n${updateInfo.releaseNotes}")
            .setPositiveButton("DOWNLOAD") { _, _ ->
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(updateInfo.downloadUrl)))
            }
            .setNegativeButton("LATER", null)
            .show()
    }

    private fun handleWeatherOnlyRequest() {
        val prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE)

        val hangarBuilt = prefs.getBoolean(KEY_HANGAR_BUILT, false)
        // The count is incremented and saved on every tap, including taps that show the reminder.
        val currentCount = prefs.getInt(KEY_WEATHER_ONLY_COUNT, 0) + 1

        prefs.edit()
            .putInt(KEY_WEATHER_ONLY_COUNT, currentCount)
            .apply()

        // With hangarBuilt false, taps 1 to 9 open weather directly. Every tap from the 10th on
        // shows the reminder, because the count keeps rising.
        if (!hangarBuilt && currentCount >= REMINDER_COUNT) {
            showHangarReminder()
        } else {
            openWeatherScreen()
        }
    }

    /**
     * Cancelling with back or an outside touch dismisses the dialog without opening either screen.
     */
    private fun showHangarReminder() {
        AlertDialog.Builder(this)
            .setTitle("Build your hangar?")
            .setMessage(
                "You've checked the weather several times.\n\n" +
                "Building your hangar lets SkyCheck tailor flight advice to the aircraft you fly."
            )
            .setPositiveButton("BUILD MY HANGAR") { _, _ ->
                startActivity(Intent(this, PilotNameActivity::class.java))
            }
            .setNegativeButton("MAYBE LATER") { _, _ ->
                openWeatherScreen()
            }
            .setCancelable(true)
            .show()
    }

    private fun openWeatherScreen() {
        startActivity(Intent(this, MainActivity::class.java))
    }
}
