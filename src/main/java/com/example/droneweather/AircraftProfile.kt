/*
 * Holds one aircraft model. Name and family are required, each numeric spec is nullable and
 * defaults to null, and capabilityProfile defaults to an empty string.
 */
package com.example.droneweather

data class AircraftProfile(
    val name: String,
    val family: String,

    val releaseYear: Int? = null,
    val weightGrams: Int? = null,

    val manufacturerWindMps: Double? = null,
    val manufacturerWindMph: Double? = null,

    val skyCheckGreenMph: Int? = null,
    val skyCheckCautionMph: Int? = null,
    val skyCheckRedMph: Int? = null,
    val capabilityProfile: String = ""
)
