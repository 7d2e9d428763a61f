/*
 * Turns current weather and a KP value into a three-level verdict with a title and a message.
 * assess first looks up the active hangar aircraft and matches its capabilityProfile against the
 * AircraftRepository series lists to choose the wind limits. It then adds one reason for each
 * check that fails: wind, then KP, then temperature. The highest level among those reasons becomes
 * the status, and the message lists the reasons followed by a line naming the limits used.
 */
package com.example.droneweather

import android.content.Context

/**
 * The declaration order is the ranking: maxOfOrNull compares enum ordinals, so reordering these
 * entries changes which reason counts as worst.
 */
enum class FlightStatusLevel { READY, CAUTION, NOT_RECOMMENDED }

/**
 * title is one of three fixed headings; message is the reasons (or an all-clear line) plus the
 * limits line, joined with newlines.
 */
data class FlightAssessmentResult(
    val statusLevel: FlightStatusLevel,
    val title: String,
    val message: String
)

/**
 * Judges the conditions against the wind limits of the active hangar aircraft, or against general
 * limits when there is none or its profile has no limits. The worst reason found sets the level.
 */
class FlightAssessment(private val context: Context) {

    companion object {
        /**
         * Green is a strict bound and red an inclusive one: 14 mph stays READY, 15 to 19 is
         * CAUTION, and 20 or more is NOT_RECOMMENDED.
         */
        private const val GENERAL_GREEN_MPH = 14
        private const val GENERAL_RED_MPH = 20
        /**
         * Both KP bounds are inclusive: KP 5 and 6 give CAUTION, and KP 7 or more gives
         * NOT_RECOMMENDED.
         */
        private const val KP_CAUTION = 5
        private const val KP_NOT_RECOMMENDED = 7
        /**
         * Both temperature bounds count as fine: only values below 0 or above 40 add a reason.
         */
        private const val MIN_TEMPERATURE_C = 0
        private const val MAX_TEMPERATURE_C = 40
    }

    fun assess(weather: WeatherData, kp: Int): FlightAssessmentResult {
        // The active aircraft is read at each call, so a change in the hangar counts at once.
        val aircraft = HangarStorage.getActiveAircraft(context)
        // Takes the first entry across the series, in this order, whose profile equals the active
        // one; it is null when no aircraft is active or nothing matches.
        val profile = aircraft?.let { active ->
            listOf(
                AircraftRepository.miniSeries,
                AircraftRepository.airSeries,
                AircraftRepository.mavicSeries,
                AircraftRepository.phantomSeries,
                AircraftRepository.avataFpvSeries,
                AircraftRepository.inspireSeries,
                AircraftRepository.neoSeries,
                AircraftRepository.legacyCustomSeries
            ).flatten().firstOrNull { it.capabilityProfile == active.capabilityProfile }
        }

        val profileGreen = profile?.skyCheckGreenMph
        val profileRed = profile?.skyCheckRedMph
        // All four values must be present, so a profile missing either limit falls back to both
        // general limits rather than a mix of the two.
        val (greenMph, redMph, limitsName) =
            if (aircraft != null && profile != null && profileGreen != null && profileRed != null) {
                Triple(profileGreen, profileRed, "${aircraft.nickname} (${profile.name}) limits")
            } else {
                Triple(GENERAL_GREEN_MPH, GENERAL_RED_MPH, "general limits")
            }

        val reasons = mutableListOf<Pair<FlightStatusLevel, String>>()

        // The stronger of the two heights is judged: winds of 5 and 21 give 21, which is at least
        // 20, so general limits say NOT_RECOMMENDED.
        val wind = maxOf(weather.wind10m, weather.wind120m)
        // Red is tested first, so a wind at or above red adds one reason, not two.
        if (wind >= redMph) {
            reasons.add(FlightStatusLevel.NOT_RECOMMENDED to "Wind $wind mph reaches the $redMph mph limit.")
        } else if (wind > greenMph) {
            reasons.add(FlightStatusLevel.CAUTION to "Wind $wind mph is above the $greenMph mph comfort limit.")
        }

        if (kp >= KP_NOT_RECOMMENDED) {
            reasons.add(FlightStatusLevel.NOT_RECOMMENDED to "KP $kp: GPS and compass trouble likely.")
        } else if (kp >= KP_CAUTION) {
            reasons.add(FlightStatusLevel.CAUTION to "KP $kp: GPS and compass may be affected.")
        }

        if (weather.temperature < MIN_TEMPERATURE_C || weather.temperature > MAX_TEMPERATURE_C) {
            reasons.add(FlightStatusLevel.CAUTION to "${weather.temperature}°C is hard on batteries.")
        }

        // No reasons means READY; a 16 mph wind (CAUTION) with KP 7 (NOT_RECOMMENDED) gives
        // NOT_RECOMMENDED.
        val level = reasons.maxOfOrNull { it.first } ?: FlightStatusLevel.READY

        val title = when (level) {
            FlightStatusLevel.READY -> "🟢 READY TO FLY"
            FlightStatusLevel.CAUTION -> "🟡 FLY WITH CAUTION"
            FlightStatusLevel.NOT_RECOMMENDED -> "🔴 NOT RECOMMENDED"
        }

        val lines = reasons.map { it.second }.ifEmpty { listOf("All conditions are within limits.") }

        // The limits line always comes last, e.g. "Wind 16 mph is above the 14 mph comfort
        // limit.\nUsing general limits."
        return FlightAssessmentResult(level, title, (lines + "Using $limitsName.").joinToString("\n"))
    }
}
