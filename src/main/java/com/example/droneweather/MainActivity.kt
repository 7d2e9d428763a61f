/*
 * Checks whether conditions suit a drone flight. A button tap checks for a network, then checks
 * location permission, then asks the GPS provider for a single fix. That fix starts three
 * background threads: one for a place name, one for weather and one for the KP value. Each thread
 * posts its result back to the UI thread. Weather and KP are kept in two fields that are cleared
 * when each check starts, and the assessment runs only once both are set. A check counter tags
 * every request, so late results from an earlier check are ignored.
 */
package com.example.droneweather

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Color
import android.location.LocationListener
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class MainActivity : AppCompatActivity() {

    private lateinit var statusText: TextView
    private lateinit var locationText: TextView
    private lateinit var tempText: TextView
    private lateinit var windGroundText: TextView
    private lateinit var wind120Text: TextView
    private lateinit var kpText: TextView
    private lateinit var updatedText: TextView
    private lateinit var refreshButton: Button

    private lateinit var locationService: LocationService
    private lateinit var weatherService: WeatherService
    private lateinit var kpService: KpService
    private lateinit var flightAssessment: FlightAssessment

    /**
     * Both are reset to null when a new check starts, so an assessment never pairs a value from an
     * earlier check with one from the current check.
     */
    private var latestWeather: WeatherData? = null
    private var latestKp: Int? = null

    // Each check has its own number, so results that arrive from an earlier check are dropped.
    private var checkNumber = 0
    /**
     * Kept so onDestroy can unregister a pending single update; only the listener from the most
     * recent request is held.
     */
    private var locationListener: LocationListener? = null

    /**
     * Passed to requestPermissions and compared in onRequestPermissionsResult, so only the answer
     * to this request continues the check.
     */
    private val locationPermissionCode = 1001

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_main)

        // Pads the root view by the system bar insets, because edge-to-edge drawing would
        // otherwise put content under the status and navigation bars.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }

        statusText = findViewById(R.id.statusText)
        locationText = findViewById(R.id.locationText)
        tempText = findViewById(R.id.tempText)
        windGroundText = findViewById(R.id.windGroundText)
        wind120Text = findViewById(R.id.wind120Text)
        kpText = findViewById(R.id.kpText)
        updatedText = findViewById(R.id.updatedText)
        refreshButton = findViewById(R.id.refreshButton)

        locationService = LocationService(this)
        weatherService = WeatherService()
        kpService = KpService()
        flightAssessment = FlightAssessment(this)

        // Idle state shown before any check has run.
        statusText.text = "⚪ SAFE TO FLY?\nTap Check Conditions"
        statusText.setTextColor(Color.WHITE)
        statusText.setBackgroundColor(Color.parseColor("#102A38"))
        updatedText.text = "🕒 Updated: --"

        refreshButton.setOnClickListener {
            checkLocationPermissionAndGetLocation()
        }
    }

    /**
     * Returns false when there is no active network or its capabilities can't be read. The
     * internet capability only says the network is meant to reach the internet, not that a request
     * will succeed.
     */
    private fun isInternetAvailable(): Boolean {
        val connectivityManager =
            getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        val activeNetwork = connectivityManager.activeNetwork ?: return false
        val networkCapabilities =
            connectivityManager.getNetworkCapabilities(activeNetwork) ?: return false

        return networkCapabilities.hasCapability(
            NetworkCapabilities.NET_CAPABILITY_INTERNET
        )
    }

    private fun checkLocationPermissionAndGetLocation() {
        // Connectivity is checked first, so there is no permission prompt or GPS request while
        // offline, and the button is reset so the user can retry.
        if (!isInternetAvailable()) {
            statusText.text = "🟠 NO INTERNET CONNECTION\nConnect RC2 to a phone hotspot and tap Refresh Weather."
            statusText.setTextColor(Color.parseColor("#FFD166"))
            statusText.setBackgroundColor(Color.parseColor("#3A2F12"))
            updatedText.text = "🕒 No internet connection"
            setCheckingState(false)
            return
        }

        if (
            ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            // The answer arrives in onRequestPermissionsResult, which calls getFreshLocation only
            // if the first requested permission, fine location, was granted.
            ActivityCompat.requestPermissions(
                this,
                arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ),
                locationPermissionCode
            )
        } else {
            getFreshLocation()
        }
    }

    private fun getFreshLocation() {
        val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager

        // requestSingleUpdate throws a SecurityException without this permission, so the method
        // returns here and leaves the screen unchanged.
        if (
            ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) return

        latestWeather = null
        latestKp = null
        // If the weather fails while KP is still loading, the button is re-enabled and a new check
        // can begin. Say check 3's KP then arrives after check 4 started: its tag 3 no longer
        // equals 4, so it is dropped.
        checkNumber++
        setCheckingState(true)

        statusText.text = "🔄 CHECKING CONDITIONS"
        statusText.setTextColor(Color.WHITE)
        statusText.setBackgroundColor(Color.parseColor("#102A38"))
        locationText.text = "📍 Getting location..."
        updatedText.text = "🕒 Checking location..."

        // A null looper delivers the callback on the calling thread's looper, which is the main
        // thread here, so views can be updated directly. The listener fires once, and the checking
        // state lasts until the fix arrives. The place lookup blocks, so it runs on its own thread.
        locationManager.requestSingleUpdate(
            LocationManager.GPS_PROVIDER,
            LocationListener { location ->
                val check = checkNumber
                // The check number read just before this thread starts keeps a place name from an
                // older fix from overwriting the label for a newer one.
                Thread {
                    val place = locationService.getReadableLocation(location)
                    runOnUiThread { if (check == checkNumber) locationText.text = place }
                }.start()

                // Weather and KP are fetched in parallel once the fix arrives. Only the weather
                // call uses the coordinates, but the KP call also waits for the fix.
                getWeatherForLocation(location.latitude, location.longitude)
                getKpIndex()
            }.also { locationListener = it },
            null
        )
    }

    private fun getWeatherForLocation(latitude: Double, longitude: Double) {
        tempText.text = "🌡 Temperature: loading..."
        windGroundText.text = "💨 Wind @ 10m: loading..."
        wind120Text.text = "🛸 Wind @ 120m: loading..."
        updatedText.text = "🕒 Downloading weather..."
        // Captured before the thread starts, so the result is compared against the check that
        // asked for it rather than the one current when the thread began.
        val check = checkNumber

        Thread {
            try {
                val weather = weatherService.getWeather(latitude, longitude)

                // Results are posted back to the UI thread, so the worker threads never touch the
                // latest values or the views.
                runOnUiThread {
                    if (check != checkNumber) return@runOnUiThread
                    latestWeather = weather

                    // The numbers are shown exactly as WeatherData holds them; the °C and mph
                    // units are only labels added here.
                    tempText.text = "🌡 ${weather.temperature}°C"
                    windGroundText.text = "💨 Wind @ 10m: ${weather.wind10m} mph"
                    wind120Text.text = "🛸 Wind @ 120m: ${weather.wind120m} mph"

                    tryUpdateFlightAssessment()
                }
            } catch (e: Exception) {
                // On failure the button is re-enabled but latestWeather stays null, so this check
                // never reaches an assessment even if KP arrives afterwards.
                runOnUiThread {
                    if (check != checkNumber) return@runOnUiThread
                    updatedText.text = "🕒 Weather update failed"
                    setCheckingState(false)
                }
            }
        }.start()
    }

    private fun getKpIndex() {
        kpText.text = "⭐ KP: loading..."
        val check = checkNumber

        Thread {
            try {
                val kp = kpService.getCurrentKp()

                runOnUiThread {
                    if (check != checkNumber) return@runOnUiThread
                    latestKp = kp
                    kpText.text = "⭐ KP $kp"

                    tryUpdateFlightAssessment()
                }
            } catch (e: Exception) {
                // As with weather, a KP failure re-enables the button and leaves latestKp null, so
                // no assessment happens for this check.
                runOnUiThread {
                    if (check != checkNumber) return@runOnUiThread
                    kpText.text = "⭐ KP unavailable"
                    setCheckingState(false)
                }
            }
        }.start()
    }

    // Only assesses once both the weather and the KP results have arrived.
    private fun tryUpdateFlightAssessment() {
        // Whichever result arrives second passes both guards and triggers the assessment; the
        // first arrival returns here.
        val weather = latestWeather ?: return
        val kp = latestKp ?: return

        updatedText.text = "🕒 Assessing conditions..."

        val result = flightAssessment.assess(weather, kp)

        statusText.text = "${result.title}\n${result.message}"

        // Each of the three status levels gets its own text and background colour. CAUTION reuses
        // the amber pair from the no-internet message.
        when (result.statusLevel) {
            FlightStatusLevel.READY -> {
                statusText.setTextColor(Color.parseColor("#00FF99"))
                statusText.setBackgroundColor(Color.parseColor("#102A38"))
            }

            FlightStatusLevel.CAUTION -> {
                statusText.setTextColor(Color.parseColor("#FFD166"))
                statusText.setBackgroundColor(Color.parseColor("#3A2F12"))
            }

            FlightStatusLevel.NOT_RECOMMENDED -> {
                statusText.setTextColor(Color.parseColor("#FF6B6B"))
                statusText.setBackgroundColor(Color.parseColor("#3A1010"))
            }
        }

        // The time records when the assessment ran, not when the weather or KP data was published.
        updatedText.text = "🕒 Updated: ${getCurrentTime()}"
        setCheckingState(false)
    }

    /**
     * While a check runs the button is disabled and dimmed, so a second tap can't start an
     * overlapping check; the other branch restores it.
     */
    private fun setCheckingState(isChecking: Boolean) {
        refreshButton.isEnabled = !isChecking

        if (isChecking) {
            refreshButton.text = "CHECKING..."
            refreshButton.alpha = 0.6f
        } else {
            refreshButton.text = "CHECK AGAIN"
            refreshButton.alpha = 1.0f
        }
    }

    private fun getCurrentTime(): String {
        // Hours and minutes on a 24-hour clock, formatted with the device's default locale.
        val formatter = SimpleDateFormat("HH:mm", Locale.getDefault())
        return formatter.format(Date())
    }

    override fun onDestroy() {
        super.onDestroy()
        // A fix that has not arrived yet must not reach this closed screen.
        locationListener?.let {
            (getSystemService(Context.LOCATION_SERVICE) as LocationManager).removeUpdates(it)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Any other request code, an empty result from a cancelled dialog, or a denial shows the
        // denied message and resets the button.
        if (
            requestCode == locationPermissionCode &&
            grantResults.isNotEmpty() &&
            grantResults[0] == PackageManager.PERMISSION_GRANTED
        ) {
            getFreshLocation()
        } else {
            locationText.text = "📍 Location permission denied"
            setCheckingState(false)
        }
    }
}
