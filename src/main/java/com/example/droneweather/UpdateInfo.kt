/*
 * Holds one parsed version record, returned by UpdateChecker only when it is newer.
 */
package com.example.droneweather

data class UpdateInfo(
    val versionCode: Long,
    val versionName: String,
    val downloadUrl: String,
    val releaseNotes: String
)
