/*
 * Tests FlightAssessment under Robolectric against the real HangarStorage. One test switches the
 * active aircraft between calls to show which wind limits apply. The other keeps the wind calm and
 * varies KP and temperature. Aircraft added by fly stay stored within a test, which is why the
 * hangar is emptied before the general-limits checks.
 */
package com.example.droneweather

import com.example.droneweather.FlightStatusLevel.CAUTION
import com.example.droneweather.FlightStatusLevel.NOT_RECOMMENDED
import com.example.droneweather.FlightStatusLevel.READY
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class FlightAssessmentTest {

    private val context = RuntimeEnvironment.getApplication()
    private val assessment = FlightAssessment(context)

    /**
     * Adds the aircraft with the nickname Kite and an empty family, then makes it active; aircraft
     * added earlier stay stored.
     */
    private fun fly(model: String, profile: String) {
        val aircraft = HangarStorage.addAircraft(context, model, "Kite", "", profile)
        HangarStorage.setActiveAircraft(context, aircraft.id)
    }

    @Test
    fun `wind limits come from the active aircraft, else the general ones`() {
        // The 10 m wind of 16 is the one judged; under general limits, 16 is above 14 and below
        // 20, which gives CAUTION.
        val breeze = WeatherData(12, 16, 10)
        fly("Inspire 3", "INSPIRE3")
        val inspire = assessment.assess(breeze, 2)
        assertEquals(READY to "🟢 READY TO FLY", inspire.statusLevel to inspire.title)
        assertTrue(inspire.message, "Kite (Inspire 3)" in inspire.message)

        fly("Mini 2", "MINI2")
        // This holds only if the MINI2 profile's red limit is at most 16 mph.
        assertEquals(NOT_RECOMMENDED, assessment.assess(breeze, 2).statusLevel)

        // The CUSTOM_AIRCRAFT profile is expected to fall back to the general limits, and the
        // message is expected to say so.
        fly("Custom Aircraft", "CUSTOM_AIRCRAFT")
        val custom = assessment.assess(breeze, 2)
        assertEquals(CAUTION, custom.statusLevel)
        assertTrue(custom.message, "general limits" in custom.message)

        // With nothing stored, no aircraft is active, so the general limits apply.
        HangarStorage.getAircraft(context).forEach { HangarStorage.removeAircraft(context, it.id) }
        assertEquals(CAUTION, assessment.assess(breeze, 2).statusLevel)
        // Only the 120 m wind of 21 reaches the red limit of 20.
        assertEquals(NOT_RECOMMENDED, assessment.assess(WeatherData(12, 5, 21), 2).statusLevel)
    }

    @Test
    fun `KP, temperature and the worst reason`() {
        val calm = WeatherData(12, 5, 8)
        // KP 4 is below 5; KP 5 and KP 7 land exactly on the two inclusive thresholds.
        assertEquals(READY, assessment.assess(calm, 4).statusLevel)
        assertEquals(CAUTION, assessment.assess(calm, 5).statusLevel)
        assertEquals(NOT_RECOMMENDED, assessment.assess(calm, 7).statusLevel)

        // A temperature of -2 is below 0, and it is the only reason, so the level is CAUTION.
        val frost = assessment.assess(WeatherData(-2, 5, 8), 2)
        assertEquals(CAUTION to "🟡 FLY WITH CAUTION", frost.statusLevel to frost.title)
        // KP 7 outranks the temperature caution.
        assertEquals(NOT_RECOMMENDED, assessment.assess(WeatherData(-2, 5, 8), 7).statusLevel)
    }
}
