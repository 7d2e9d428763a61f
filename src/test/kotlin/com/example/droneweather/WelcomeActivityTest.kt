/*
 * Checks WelcomeActivity's two entry buttons, the reminder that takes over the weather-only path,
 * and the update offer. Each test has its own WebStandIn, and afterWorkers waits for the start-up
 * version check and the dialog it shows. The reminder test taps repeatedly on one activity. The
 * first nine taps open the weather check; from the tenth on, a dialog appears whose buttons lead
 * to the pilot name screen or the weather check, until a hangar exists.
 */
package com.example.droneweather

import android.content.Intent
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class WelcomeActivityTest {

    /**
     * publishedVersion starts null, so the version request answers 404 unless a test sets it.
     */
    private val standIn = WebStandIn()

    @After
    fun closeStandIn() = standIn.close()

    private fun start(): WelcomeActivity =
        Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()

    /**
     * nextStartedActivity removes the intent it returns, so each call sees only what was started
     * since the previous one, and null if nothing was.
     */
    private fun nextScreen(activity: WelcomeActivity) =
        shadowOf(activity).nextStartedActivity?.component?.className

    @Test
    fun `get started opens the pilot name screen and weather only the weather check`() {
        val activity = start()

        activity.findViewById<Button>(R.id.getStartedButton).performClick()
        assertEquals(PilotNameActivity::class.java.name, nextScreen(activity))

        activity.findViewById<Button>(R.id.weatherOnlyButton).performClick()
        assertEquals(MainActivity::class.java.name, nextScreen(activity))
    }

    @Test
    fun `from the tenth weather only tap without a hangar the reminder shows instead`() {
        val activity = start()
        val weatherOnly = activity.findViewById<Button>(R.id.weatherOnlyButton)

        // Each of the first nine taps opens the weather check with no dialog.
        repeat(9) {
            weatherOnly.performClick()
            assertEquals(MainActivity::class.java.name, nextScreen(activity))
        }
        assertNull(ShadowDialog.getLatestDialog())

        weatherOnly.performClick()
        // The tenth tap starts nothing and shows the reminder instead.
        assertNull(nextScreen(activity))
        val reminder = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(reminder.isShowing)
        // The positive button leads to the pilot name screen.
        reminder.press(AlertDialog.BUTTON_POSITIVE)
        assertEquals(PilotNameActivity::class.java.name, nextScreen(activity))

        // The eleventh tap still shows the reminder; its negative button opens the weather check.
        weatherOnly.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).press(AlertDialog.BUTTON_NEGATIVE)
        assertEquals(MainActivity::class.java.name, nextScreen(activity))

        // A built hangar ends the reminder.
        HangarStorage.addAircraft(RuntimeEnvironment.getApplication(), "Mini 2", "Scout", "Mini", "MINI2")
        // Once an aircraft is stored, taps go straight to the weather check again.
        weatherOnly.performClick()
        assertEquals(MainActivity::class.java.name, nextScreen(activity))
    }

    @Test
    fun `a newer published version is offered for download, the current one or none is not`() {
        // Version code 2 is the one the test treats as newer than the running app.
        standIn.publishedVersion =
            UpdateInfo(2, "2.0", "https://updates.example/app-2.apk", "Sharper wind advice.")
        // Waits for the version download's thread, so the dialog it posts is already showing.
        val activity = afterWorkers { start() }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val message = dialog.findViewById<TextView>(android.R.id.message)!!.text.toString()
        assertTrue(message, "2.0" in message && "Sharper wind advice." in message)

        // The positive button starts a VIEW intent on the published download URL.
        dialog.press(AlertDialog.BUTTON_POSITIVE)
        val download = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, download.action)
        assertEquals("https://updates.example/app-2.apk", download.dataString)

        // Version code 1 and a 404 both leave the latest dialog as the same object as before, so
        // no new offer was shown.
        for (published in listOf(UpdateInfo(1, "1.0", "https://updates.example/app-1.apk", ""), null)) {
            standIn.publishedVersion = published
            afterWorkers { start() }
            assertSame(dialog, ShadowDialog.getLatestDialog())
        }
    }
}
