/*
 * Fetches a version record over HTTP on a background thread and reports on the main thread whether
 * it describes a newer build than the one installed. checkForUpdate parses the JSON into
 * UpdateInfo and compares its versionCode with getInstalledVersionCode. It then hands either the
 * result or any thrown exception to runOnMainThread. Each call starts its own thread and shares no
 * state.
 */
package com.example.droneweather

import android.app.Activity
import android.content.Context
import android.os.Build
import android.os.Handler
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject

object UpdateChecker {

    private const val VERSION_URL = "https://updates.example/version.json"

    fun checkForUpdate(
        context: Context,
        onResult: (UpdateInfo?) -> Unit,
        onError: (Exception) -> Unit
    ) {
        // Starting a new thread per call keeps the network I/O off the main thread, where Android
        // rejects it.
        Thread {
            var connection: HttpURLConnection? = null

            try {
                val url = URL(VERSION_URL)
                connection = (url.openConnection() as HttpURLConnection).apply {
                    requestMethod = "GET"
                    // Connect and read each give up after 7000 ms, and the resulting exception
                    // goes to onError.
                    connectTimeout = 7000
                    readTimeout = 7000
                    useCaches = false
                }

                val responseCode = connection.responseCode
                // Any status other than 200 becomes an exception, so an error body is never parsed
                // as a version record.
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    throw IllegalStateException("Update server returned HTTP $responseCode")
                }

                val json = connection.inputStream.bufferedReader().use { it.readText() }
                val obj = JSONObject(json)

                // A missing versionCode, versionName or downloadUrl makes getLong or getString
                // throw, which also ends in onError. Only releaseNotes has a fallback.
                val info = UpdateInfo(
                    versionCode = obj.getLong("versionCode"),
                    versionName = obj.getString("versionName"),
                    downloadUrl = obj.getString("downloadUrl"),
                    releaseNotes = obj.optString("releaseNotes", "A new SkyCheck update is available.")
                )

                // For example, a server code of 12 against an installed 11 reports the info, while
                // 12 against 12 reports null.
                val installedVersionCode = getInstalledVersionCode(context)
                // null means the installed version is already current
                val updateInfo = if (info.versionCode > installedVersionCode) info else null

                runOnMainThread(context) {
                    onResult(updateInfo)
                }

            } catch (e: Exception) {
                runOnMainThread(context) {
                    onError(e)
                }
            } finally {
                // This runs on both success and failure. The connection stays null if the failure
                // came before it opened.
                connection?.disconnect()
            }
        }.start()
    }

    private fun getInstalledVersionCode(context: Context): Long {
        val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)

        // longVersionCode exists from API 28, and older devices widen the int versionCode instead.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            packageInfo.longVersionCode
        } else {
            @Suppress("DEPRECATION")
            packageInfo.versionCode.toLong()
        }
    }

    /**
     * Both branches queue the action on the main thread, since checkForUpdate calls this from its
     * worker thread.
     */
    private fun runOnMainThread(context: Context, action: () -> Unit) {
        if (context is Activity) {
            context.runOnUiThread(action)
        } else {
            Handler(context.mainLooper).post(action)
        }
    }
}
