package com.example.droneweather

/**
 * Current conditions as WeatherService reads them: temperature in °C, wind speeds in mph.
 */
data class WeatherData(
    val temperature: Int,
    val wind10m: Int,
    val wind120m: Int
)
