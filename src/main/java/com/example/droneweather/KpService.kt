package com.example.droneweather

import org.json.JSONArray
import org.json.JSONException
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlin.math.roundToInt

class KpService {

    @Throws(IOException::class, JSONException::class)
    fun getCurrentKp(): Int {
        val connection = URL("https://services.swpc.noaa.gov/json/planetary_k_index_1m.json").openConnection() as HttpURLConnection
        connection.requestMethod = "GET"

        val response = connection.inputStream.bufferedReader().use { it.readText() }

        val kpArray = JSONArray(response)

        // The latest reading is at the end of the array
        val latestIndex = kpArray.length() - 1
        // An empty array gives index -1, which throws JSONException to the caller.
        val latestData = kpArray.getJSONObject(latestIndex)

        // This value is a real number
        val exactKp = latestData.getDouble("kp_index")

        // Round it to the nearest whole number
        return exactKp.roundToInt()
    }
}
