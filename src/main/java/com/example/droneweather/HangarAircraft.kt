/*
 * Holds one aircraft's id, names, family and capability profile; isActive defaults to false.
 */
package com.example.droneweather

data class HangarAircraft(
    val id: String,
    val modelName: String,
    val nickname: String,
    val family: String,
    val capabilityProfile: String,
    val isActive: Boolean = false
)
