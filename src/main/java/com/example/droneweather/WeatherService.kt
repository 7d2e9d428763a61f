/*
 * Downloads the current temperature, the current 10 m wind and the hourly 120 m wind in mph for
 * one location, and rounds them into WeatherData. The 120 m figure is found by matching the
 * current reading's hour against the hourly time list.
 */
package com.example.droneweather

import java.net.HttpURLConnection
import java.net.URL
import kotlin.math.roundToInt
import org.json.JSONObject

class WeatherService {

    /**
     * This blocks the calling thread on network I/O, so it must run off the main thread. Network
     * and JSON errors propagate as exceptions.
     */
    fun getWeather(latitude: Double, longitude: Double): WeatherData {
        val urlString =
            "https://api.open-meteo.com/v1/forecast" +
                    "?latitude=$latitude" +
                    "&longitude=$longitude" +
                    "&current=temperature_2m,wind_speed_10m" +
                    "&hourly=wind_speed_120m" +
                    "&wind_speed_unit=mph" +
                    "&timezone=auto" +
                    "&forecast_days=1"

        val url = URL(urlString)
        val connection = url.openConnection() as HttpURLConnection
        connection.requestMethod = "GET"

        val response = connection.inputStream.bufferedReader().use { it.readText() }
        val json = JSONObject(response)

        val current = json.getJSONObject("current")
        val temperature = current.getDouble("temperature_2m").roundToInt()
        val wind10m = current.getDouble("wind_speed_10m").roundToInt()

        // The 120 m wind is the hourly value for the hour of the current reading
        val hourly = json.getJSONObject("hourly")
        val hourlyTimes = hourly.getJSONArray("time")
        // take(13) keeps the date and hour of a time written as yyyy-MM-ddTHH:mm, so a 14:15
        // reading matches the 14:00 hourly entry.
        val currentHour = current.getString("time").take(13)
        // first throws NoSuchElementException if no hourly time starts with that hour.
        val hourIndex = (0 until hourlyTimes.length())
            .first { hourlyTimes.getString(it).startsWith(currentHour) }
        val hourlyWind120m = hourly.getJSONArray("wind_speed_120m")
        val wind120m = hourlyWind120m.getDouble(hourIndex).roundToInt()

        return WeatherData(temperature, wind10m, wind120m)
    }
}
