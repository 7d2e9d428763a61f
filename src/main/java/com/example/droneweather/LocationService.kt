/*
 * Turns a device Location into a short display label. It reverse-geocodes up to five addresses and
 * uses the first one that yields a usable place name. If there is no result, no usable name or any
 * exception, it falls back to the coordinates rounded to three decimals. firstUseful filters out
 * blank, digit-only, literal "null" and the two excluded country-level names.
 */
package com.example.droneweather

import android.content.Context
import android.location.Location
import android.location.Geocoder
import java.util.Locale

class LocationService(private val context: Context) {

    fun getReadableLocation(location: Location): String {
        return try {
            val geocoder = Geocoder(
                context,
                Locale.getDefault()
            )

            val addresses = geocoder.getFromLocation(
                location.latitude,
                location.longitude,
                5
            )

            // An empty or null result skips straight to the coordinate label.
            if (
                addresses.isNullOrEmpty()
            ) {
                return gpsFallback(
                    location
                )
            }

            // Addresses are tried in order, and the first one with a usable primary name wins.
            for (address in addresses) {
                val primaryName = firstUseful(
                    address.locality,
                    address.subLocality,
                    address.subAdminArea,
                    address.adminArea
                )

                // For example, a missing locality, subLocality "X" and subAdminArea "Y" give "📍
                // X\nY".
                val secondaryName = firstUseful(
                    address.subAdminArea,
                    address.adminArea,
                    address.countryName
                )

                // When both lookups land on the same value, as when only subAdminArea is usable,
                // the next check shows it on one line.
                if (
                    primaryName.isNotBlank() &&
                    secondaryName.isNotBlank() &&
                    primaryName != secondaryName
                ) {
                    return "📍 $primaryName\n$secondaryName"
                }

                if (
                    primaryName.isNotBlank()
                ) {
                    return "📍 $primaryName"
                }
            }

            gpsFallback(
                location
            )
        } catch (exception: Exception) {
            gpsFallback(
                location
            )
        }
    }

    private fun gpsFallback(
        location: Location
    ): String {
        // %.3f uses the default locale, so the decimal separator may be a comma. For example,
        // 51.50735 becomes "51.507".
        val latitude =
            String.format(
                "%.3f",
                location.latitude
            )

        val longitude =
            String.format(
                "%.3f",
                location.longitude
            )

        return "📍 GPS locked\n" +
            "$latitude, $longitude"
    }

    /**
     * Null arguments are dropped and the rest are trimmed. The trimmed value of the first one that
     * passes all the checks is returned, or an empty string if none passes.
     */
    private fun firstUseful(
        vararg values: String?
    ): String {
        return values
            .mapNotNull {
                it?.trim()
            }
            .firstOrNull {
                it.isNotBlank() &&
                    !it.equals(
                        "England",
                        ignoreCase = true
                    ) &&
                    !it.equals(
                        "United Kingdom",
                        ignoreCase = true
                    ) &&
                    !it.matches(
                        Regex("^\\d+$")
                    ) &&
                    !it.equals(
                        "null",
                        ignoreCase = true
                    )
            }
            ?: ""
    }
}
