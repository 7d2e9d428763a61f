/*
 * Runs MainActivity's condition check end to end under Robolectric. WebStandIn answers the
 * forecast and KP requests, FakeGeocoder supplies place names, and setUp grants location
 * permission and an internet-capable network. check taps the button, feeds in a GPS fix and uses
 * afterWorkers to wait for the worker threads and the UI work they post. The tests cover the full
 * successful path, each failure message (with the button enabled again afterwards) and
 * LocationService's place-name fallbacks.
 */
package com.example.droneweather

import android.Manifest
import android.content.pm.PackageManager
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.widget.Button
import android.widget.TextView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.time.LocalDateTime
import java.util.Locale

/**
 * Installs FakeGeocoder in place of every Geocoder that the code under test creates.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [WeatherCheckTest.FakeGeocoder::class])
class WeatherCheckTest {

    /** The host's geocoder; LocationService makes its own, so the shadow answers for all. */
    @Implements(Geocoder::class)
    class FakeGeocoder {
        companion object {
            /**
             * Kept static because the shadow instance belongs to each geocoder, while tests set
             * the answer before LocationService builds its own.
             */
            @JvmStatic
            var results: List<Address> = emptyList()

            /**
             * Holds the thread of the latest lookup, so a test can check that it was not the main
             * thread.
             */
            @JvmStatic
            var lookupThread: Thread? = null
        }

        /**
         * Replaces the framework method; it ignores the coordinates and maxResults and returns
         * whatever results currently holds.
         */
        @Implementation
        fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> {
            lookupThread = Thread.currentThread()
            return results
        }
    }

    private val context = RuntimeEnvironment.getApplication()
    /**
     * A fresh server for each test instance, stopped in closeStandIn.
     */
    private val standIn = WebStandIn()
    /** Calm at 120 m until 10:00, then 17 mph; the checks are at 10:15. */
    private val richmond =
        WebStandIn.Place(51.46, -0.30, 18.0, 16.09344, List(24) { if (it < 10) 8.0 else 27.358848 })

    /**
     * The names go in order: locality, subLocality, subAdminArea, adminArea, countryName; any of
     * them may be null.
     */
    private fun address(vararg names: String?) = Address(Locale.UK).apply {
        locality = names[0]
        subLocality = names[1]
        subAdminArea = names[2]
        adminArea = names[3]
        countryName = names[4]
    }

    @Before
    fun setUp() {
        standIn.places.add(richmond)
        // 10:15 falls on the forecast's 10:15 step, in hour 10, where the 120 m wind has already
        // risen.
        standIn.now = LocalDateTime.of(2026, 12, 17, 10, 15)
        // The feed is sorted by time tag, so this reading comes after the one added next; the test
        // expects KP 3 to be shown.
        standIn.kpReadings.add(WebStandIn.KpReading("2026-12-17T10:01:00", 3.0, 3.33))
        standIn.kpReadings.add(WebStandIn.KpReading("2026-12-17T10:00:00", 6.0, 6.0))
        FakeGeocoder.results = listOf(address("Richmond", null, "Greater London", null, null))
        // With permission already granted, a tap goes straight to the location request.
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)

        // The active network must report internet capability for the app's connectivity check to
        // pass.
        val connectivity = context.getSystemService(ConnectivityManager::class.java)
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
    }

    /**
     * Clears the port property and stops the server, so the next test's server is the one requests
     * are routed to.
     */
    @After
    fun closeStandIn() = standIn.close()

    private fun text(activity: MainActivity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /** Taps CHECK CONDITIONS; a GPS fix near Richmond follows and the two downloads finish. */
    private fun check(activity: MainActivity) {
        // The tap starts the location request; the fix is delivered inside afterWorkers so that
        // the threads it sets off are joined.
        activity.findViewById<Button>(R.id.refreshButton).performClick()
        afterWorkers {
            shadowOf(context.getSystemService(LocationManager::class.java)).simulateLocation(
                Location(LocationManager.GPS_PROVIDER).apply {
                    latitude = 51.4613
                    longitude = -0.3037
                    time = System.currentTimeMillis()
                }
            )
            // Idling here runs the location callback while still inside the action, so its worker
            // threads already exist when afterWorkers looks for new ones.
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    @Test
    fun `the weather check shows the place, the weather, the KP and the assessment`() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        check(activity)

        // The locality and subAdminArea are shown; the null subLocality and adminArea are skipped.
        assertEquals("📍 Richmond\nGreater London", text(activity, R.id.locationText))
        assertTrue("the place lookup held up the screen",
            FakeGeocoder.lookupThread != Looper.getMainLooper().thread)
        assertEquals("🌡 18°C", text(activity, R.id.tempText))
        // 16.09344 km/h divided by 1.609344 is exactly 10 mph.
        assertEquals("💨 Wind @ 10m: 10 mph", text(activity, R.id.windGroundText))
        // Hour 10 uses 27.358848 km/h, which is 17 mph; before 10:00 the 120 m wind would be 8
        // km/h.
        assertEquals("🛸 Wind @ 120m: 17 mph", text(activity, R.id.wind120Text))
        assertEquals("⭐ KP 3", text(activity, R.id.kpText))
        val status = text(activity, R.id.statusText)
        // With no hangar aircraft, 17 mph is above 14 and below 20, so CAUTION, and the wind
        // reason comes first.
        assertTrue(status, status.startsWith("🟡 FLY WITH CAUTION\nWind 17 mph") && "general limits" in status)
        assertTrue(activity.findViewById<Button>(R.id.refreshButton).isEnabled)
    }

    @Test
    fun `a failed step says so and lets the pilot try again`() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val button = activity.findViewById<Button>(R.id.refreshButton)

        // The permission result callback is called directly with a denial, as the system would
        // after the prompt.
        shadowOf(context).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        button.performClick()
        activity.onRequestPermissionsResult(1001, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
            intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals("📍 Location permission denied", text(activity, R.id.locationText))
        assertTrue(button.isEnabled)

        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // With no places, the forecast answers 400, so the weather step fails.
        standIn.places.clear()
        check(activity)
        assertEquals("🕒 Weather update failed", text(activity, R.id.updatedText))
        assertTrue(button.isEnabled)

        standIn.places.add(richmond)
        // An empty KP feed fails only the KP step; the weather still loads.
        standIn.kpReadings.clear()
        check(activity)
        assertEquals("⭐ KP unavailable", text(activity, R.id.kpText))
        assertTrue(button.isEnabled)

        val connectivity = shadowOf(context.getSystemService(ConnectivityManager::class.java))
        // With no active network, the tap reports no connection before any request starts, so no
        // waiting is needed.
        connectivity.setDefaultNetworkActive(false)
        connectivity.setActiveNetworkInfo(null)
        button.performClick()
        assertTrue(text(activity, R.id.statusText).startsWith("🟠 NO INTERNET CONNECTION"))
        assertTrue(button.isEnabled)
    }

    @Test
    fun `place names skip the unhelpful ones and fall back to coordinates`() {
        // LocationService is used on its own here, with no activity involved.
        val service = LocationService(context)
        val fix = Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 51.50735
            longitude = -0.12776
        }

        // The first address's literal "null", the numeric names and "England" are expected to be
        // passed over, leaving the second address's adminArea.
        FakeGeocoder.results = listOf(
            address("null", "12345", "England", null, "United Kingdom"),
            address(null, "1", "England", "Kent", "United Kingdom")
        )
        assertEquals("📍 Kent", service.getReadableLocation(fix))

        FakeGeocoder.results = emptyList()
        // With no addresses, the coordinates are shown rounded to three decimals: 51.50735 becomes
        // 51.507 and -0.12776 becomes -0.128.
        assertEquals("📍 GPS locked\n51.507, -0.128", service.getReadableLocation(fix))
    }
}
