/*
 * Stand-in for the three web services that the app names and no machine here reaches: the
 * forecast (api.open-meteo.com), the KP feed (services.swpc.noaa.gov) and version.json
 * (updates.example). An in-process HTTP server on 127.0.0.1 answers their paths from what the
 * caller puts in; https requests for those hosts are routed to it, any other host is refused.
 * Runs and tests only: the app keeps its own URLs.
 */
package com.example.droneweather

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.Closeable
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URL
import java.net.URLConnection
import java.net.URLDecoder
import java.net.URLStreamHandler
import java.time.LocalDateTime
import java.time.temporal.ChronoUnit
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONArray
import org.json.JSONObject

class WebStandIn : Closeable {

    /**
     * Conditions at one place: temperature in °C, winds in km/h (Open-Meteo's default unit); the
     * 120 m wind is given for each hour of the day, from local midnight.
     */
    class Place(
        val latitude: Double,
        val longitude: Double,
        val temperature: Double,
        val wind10mKmh: Double,
        val wind120mKmhByHour: List<Double>
    )

    class KpReading(val timeTag: String, val kpIndex: Double, val estimatedKp: Double)

    val places = CopyOnWriteArrayList<Place>()
    val kpReadings = CopyOnWriteArrayList<KpReading>()

    /** The local time that the forecast answers for. */
    @Volatile
    var now: LocalDateTime = LocalDateTime.now()

    /** The version that version.json publishes; null answers 404. */
    @Volatile
    var publishedVersion: UpdateInfo? = null

    private val server =
        HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    init {
        server.createContext("/api.open-meteo.com/v1/forecast") { answer(it, forecast(query(it))) }
        server.createContext("/services.swpc.noaa.gov/json/planetary_k_index_1m.json") {
            answer(it, 200 to kpFeed())
        }
        server.createContext("/updates.example/version.json") { answer(it, version()) }
        server.start()

        // Read at each connection, so the routing reaches the server that runs now.
        System.setProperty(PORT_PROPERTY, server.address.port.toString())
        route()
    }

    override fun close() {
        System.clearProperty(PORT_PROPERTY)
        server.stop(0)
    }

    private fun forecast(query: Map<String, String>): Pair<Int, String> {
        val latitude = query["latitude"]?.toDoubleOrNull()
        val longitude = query["longitude"]?.toDoubleOrNull()
        if (latitude == null || longitude == null) {
            return error("Parameter latitude and longitude are required")
        }

        val place = places.minByOrNull {
            (it.latitude - latitude) * (it.latitude - latitude) +
                (it.longitude - longitude) * (it.longitude - longitude)
        } ?: return error("No forecast data for this location")

        val kmhPerUnit = when (query["wind_speed_unit"] ?: "kmh") {
            "kmh" -> 1.0
            "mph" -> 1.609344
            "ms" -> 3.6
            "kn" -> 1.852
            else -> return error("Invalid wind_speed_unit")
        }
        val values = mapOf<String, (Int) -> Double>(
            "temperature_2m" to { place.temperature },
            "wind_speed_10m" to { place.wind10mKmh / kmhPerUnit },
            "wind_speed_120m" to { hour -> place.wind120mKmhByHour[hour % 24] / kmhPerUnit }
        )
        val hours = 24 * (query["forecast_days"]?.toIntOrNull() ?: 7)
        // Current values are given for 15-minute steps, hourly ones from local midnight.
        val time = now.truncatedTo(ChronoUnit.MINUTES).withMinute(now.minute / 15 * 15)
        val midnight = time.toLocalDate().atStartOfDay()

        val json = JSONObject()
            .put("latitude", place.latitude)
            .put("longitude", place.longitude)
        query["current"]?.let { names ->
            val current = JSONObject().put("time", time.toString())
            for (name in names.split(",")) {
                val value = values[name] ?: return error("Unknown variable $name")
                current.put(name, value(time.hour))
            }
            json.put("current", current)
        }
        query["hourly"]?.let { names ->
            val hourly = JSONObject()
                .put("time", JSONArray(List(hours) { midnight.plusHours(it.toLong()).toString() }))
            for (name in names.split(",")) {
                val value = values[name] ?: return error("Unknown variable $name")
                hourly.put(name, JSONArray(List(hours) { value(it) }))
            }
            json.put("hourly", hourly)
        }
        return 200 to json.toString()
    }

    private fun kpFeed(): String {
        val feed = JSONArray()
        kpReadings.sortedBy { it.timeTag }.forEach {
            feed.put(
                JSONObject()
                    .put("time_tag", it.timeTag)
                    .put("kp_index", it.kpIndex)
                    .put("estimated_kp", it.estimatedKp)
            )
        }
        return feed.toString()
    }

    private fun version(): Pair<Int, String> {
        val info = publishedVersion ?: return 404 to ""
        return 200 to JSONObject()
            .put("versionCode", info.versionCode)
            .put("versionName", info.versionName)
            .put("downloadUrl", info.downloadUrl)
            .put("releaseNotes", info.releaseNotes)
            .toString()
    }

    private fun error(reason: String) =
        400 to JSONObject().put("error", true).put("reason", reason).toString()

    private fun query(exchange: HttpExchange): Map<String, String> =
        exchange.requestURI.rawQuery.orEmpty().split("&").filter { "=" in it }.associate {
            val (name, value) = it.split("=", limit = 2)
            URLDecoder.decode(name, "UTF-8") to URLDecoder.decode(value, "UTF-8")
        }

    private fun answer(exchange: HttpExchange, response: Pair<Int, String>) {
        val body = response.second.toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(response.first, if (body.isEmpty()) -1 else body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }

    companion object {
        private const val PORT_PROPERTY = "webstandin.port"
        private const val ROUTED_PROPERTY = "webstandin.routed"
        private val HOSTS = setOf("api.open-meteo.com", "services.swpc.noaa.gov", "updates.example")

        /** URL's factory can be set once per JVM, whichever sandbox comes first. */
        private fun route() {
            if (System.getProperty(ROUTED_PROPERTY) != null) return
            System.setProperty(ROUTED_PROPERTY, "true")

            val https = object : URLStreamHandler() {
                override fun openConnection(url: URL): URLConnection {
                    if (url.host !in HOSTS) throw IOException("${url.host} is not reachable here")
                    val port = System.getProperty(PORT_PROPERTY)
                        ?: throw IOException("No web stand-in is running")
                    return URL("http", "127.0.0.1", port.toInt(), "/${url.host}${url.file}")
                        .openConnection()
                }
            }
            URL.setURLStreamHandlerFactory { protocol -> if (protocol == "https") https else null }
        }
    }
}
