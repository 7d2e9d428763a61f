/*
 * Drives the pilot-name, family, model-list, naming and hangar screens under Robolectric. openNext
 * builds each next screen from the intent the current one started. Dialog callbacks run only after
 * the main looper is idled. The last test exercises HangarStorage directly: which aircraft is
 * active after adds and removes, the HangarBuilt flag, and stored JSON with missing fields.
 */
package com.example.droneweather

import android.os.Looper
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class HangarScreensTest {

    private val context = RuntimeEnvironment.getApplication()

    /**
     * Casts every child to Button, so it fails on any container holding other views.
     */
    private fun buttonTexts(container: LinearLayout) =
        (0 until container.childCount).map { (container.getChildAt(it) as Button).text.toString() }

    @Test
    fun `the pilot name greets the pilot on the family screen`() {
        // Surrounding spaces are trimmed off a typed name, and an all-space entry trims to empty,
        // which gives the default greeting.
        for ((typed, greeting) in listOf("  Maya " to "Welcome, Maya.", "   " to "Welcome, Pilot.")) {
            val pilotName = Robolectric.buildActivity(PilotNameActivity::class.java).setup().get()
            pilotName.findViewById<EditText>(R.id.pilotNameInput).setText(typed)
            pilotName.findViewById<Button>(R.id.continuePilotNameButton).performClick()

            val family = openNext(pilotName) as AircraftFamilyActivity
            assertEquals(greeting, family.findViewById<TextView>(R.id.familyWelcomeText).text.toString())
        }
    }

    @Test
    fun `a family button opens its models, an unknown family the Mini models`() {
        val family = Robolectric.buildActivity(AircraftFamilyActivity::class.java).setup().get()
        // The assertion below fixes this family's model count at 13.
        family.findViewById<Button>(R.id.phantomSeriesButton).performClick()

        val list = openNext(family)
        assertEquals("PHANTOM SERIES", list.findViewById<TextView>(R.id.aircraftFamilyTitle).text.toString())
        assertEquals(13, list.findViewById<LinearLayout>(R.id.aircraftButtonContainer).childCount)

        // Reuses the list's intent, overwriting the family extra with a value no family has; the
        // models shown are expected to be AircraftRepository.miniSeries.
        val unknown = Robolectric.buildActivity(
            AircraftListActivity::class.java,
            list.intent.putExtra(AircraftListActivity.EXTRA_AIRCRAFT_FAMILY, "BALLOON")
        ).setup().get()
        assertEquals(
            AircraftRepository.miniSeries.map { it.name.uppercase() },
            buttonTexts(unknown.findViewById(R.id.aircraftButtonContainer))
        )
    }

    @Test
    fun `a model button hands its name, family and profile to the naming screen`() {
        val list = Robolectric.buildActivity(AircraftListActivity::class.java).setup().get()
        // With no family extra, the list is expected to show the same fallback models; the extras
        // below pin down which model sits at child 6.
        list.findViewById<LinearLayout>(R.id.aircraftButtonContainer).getChildAt(6).performClick()

        val intent = shadowOf(list).nextStartedActivity
        assertEquals(AircraftNameActivity::class.java.name, intent.component?.className)
        assertEquals("Mini 2", intent.getStringExtra(AircraftNameActivity.EXTRA_AIRCRAFT_NAME))
        assertEquals("Mini", intent.getStringExtra(AircraftNameActivity.EXTRA_AIRCRAFT_FAMILY))
        assertEquals("MINI2", intent.getStringExtra(AircraftNameActivity.EXTRA_FLIGHT_PROFILE))
    }

    @Test
    fun `adding an aircraft stores it and opens the hangar after the landing`() {
        // A device plays the sound; Robolectric's player needs to be told the media's length.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(100, 0) }
        val list = Robolectric.buildActivity(AircraftListActivity::class.java).setup().get()
        list.findViewById<LinearLayout>(R.id.aircraftButtonContainer).getChildAt(6).performClick()
        val naming = openNext(list)

        // A blank nickname makes the stored nickname equal to the model name, as the stored check
        // below shows.
        naming.findViewById<EditText>(R.id.aircraftNicknameInput).setText("  ")
        naming.findViewById<Button>(R.id.addAircraftButton).performClick()

        // single() also fails unless exactly one aircraft is stored.
        val stored = HangarStorage.getAircraft(context).single()
        assertEquals(listOf("Mini 2", "Mini 2", "Mini", "MINI2", true),
            listOf(stored.modelName, stored.nickname, stored.family, stored.capabilityProfile, stored.isActive))

        // The two idles bracket the delay before the hangar opens: nothing has started at 1400 ms,
        // and the hangar has started by 1500 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400))
        assertEquals(null, shadowOf(naming).nextStartedActivity)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        val hangar = openNext(naming)
        // The only aircraft stored is the active one.
        assertEquals(listOf("MINI 2 (MINI 2) – ACTIVE"), buttonTexts(hangar.findViewById(R.id.hangarAircraftContainer)))
    }

    @Test
    fun `the hangar sets the active aircraft, renames and removes`() {
        HangarStorage.addAircraft(context, "Mini 2", "Scout", "Mini", "MINI2")
        HangarStorage.addAircraft(context, "Air 3", "Skylark", "Air", "AIR3")
        val hangar = Robolectric.buildActivity(MyHangarActivity::class.java).setup().get()
        val container = hangar.findViewById<LinearLayout>(R.id.hangarAircraftContainer)

        // Taps a hangar button, picks a dialog item by index, then idles so the item's callback
        // and the rebuild both run.
        fun choose(index: Int, option: Int) {
            container.getChildAt(index).performClick()
            (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, option, 0)
            shadowOf(Looper.getMainLooper()).idle()
        }

        // Activating the second aircraft removes the mark from the first, so only one is ever
        // marked.
        choose(1, 0)
        assertEquals(listOf("SCOUT (MINI 2)", "SKYLARK (AIR 3) – ACTIVE"), buttonTexts(container))

        choose(1, 1)
        val rename = ShadowDialog.getLatestDialog() as AlertDialog
        // The EditText passed to setView sits as the first child of the dialog's custom frame.
        val input = rename.findViewById<FrameLayout>(androidx.appcompat.R.id.custom)!!.getChildAt(0) as EditText
        assertEquals("Skylark", input.text.toString())
        // A single space trims to blank, so the nickname falls back to the model name.
        input.setText(" ")
        rename.press(AlertDialog.BUTTON_POSITIVE)
        assertEquals(listOf("SCOUT (MINI 2)", "AIR 3 (AIR 3) – ACTIVE"), buttonTexts(container))

        choose(0, 2)
        assertEquals(listOf("AIR 3 (AIR 3) – ACTIVE"), buttonTexts(container))
        // After the blank rename, the nickname equals the model name.
        assertEquals("Air 3", HangarStorage.getActiveAircraft(context)?.nickname)

        hangar.findViewById<Button>(R.id.addHangarAircraftButton).performClick()
        assertEquals(AircraftFamilyActivity::class.java.name, shadowOf(hangar).nextStartedActivity.component?.className)
        hangar.findViewById<Button>(R.id.checkWeatherButton).performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(hangar).nextStartedActivity.component?.className)
    }

    @Test
    fun `hangar storage keeps one active aircraft and mirrors HangarBuilt`() {
        val prefs = context.getSharedPreferences("SkyCheckPreferences", 0)
        val first = HangarStorage.addAircraft(context, "Mini 2", "Scout", "Mini", "MINI2")
        val second = HangarStorage.addAircraft(context, "Air 3", "Skylark", "Air", "AIR3")
        // The first aircraft added becomes active; the second does not.
        assertEquals(listOf(true, false), HangarStorage.getAircraft(context).map { it.isActive })
        assertEquals(true, prefs.getBoolean("HangarBuilt", false))

        // A third aircraft is added before the removal so the check can show which remaining
        // aircraft takes over: the second.
        HangarStorage.addAircraft(context, "Neo", "Pocket", "Neo", "NEO")
        HangarStorage.removeAircraft(context, first.id)
        assertEquals(second.id, HangarStorage.getActiveAircraft(context)?.id)

        HangarStorage.getAircraft(context).forEach { HangarStorage.removeAircraft(context, it.id) }
        // The default here is true, so a false result proves the flag was written false.
        assertEquals(false, prefs.getBoolean("HangarBuilt", true))

        // commit() writes synchronously; the entry lacks most fields, and storage is expected to
        // read it as an empty list rather than throw.
        prefs.edit().putString("HangarAircraftList", """[{"id":"x","modelName":"Neo"}]""").commit()
        assertEquals(emptyList<HangarAircraft>(), HangarStorage.getAircraft(context))
    }
}
