package com.example.droneweather

import android.app.Activity
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * Runs [action], waits for the worker threads that it starts (the app's threads are unnamed), then
 * runs what they posted to the main thread.
 */
fun <T> afterWorkers(action: () -> T): T {
    val before = Thread.getAllStackTraces().keys
    val result = action()
    (Thread.getAllStackTraces().keys - before)
        .filter { it.name.startsWith("Thread-") }
        .forEach { it.join(10_000) }
    shadowOf(Looper.getMainLooper()).idle()
    return result
}

/** Opens the screen that [from] started last, as the system would. */
fun openNext(from: Activity): Activity {
    val intent = shadowOf(from).nextStartedActivity
    @Suppress("UNCHECKED_CAST")
    val screen = Class.forName(intent.component!!.className) as Class<Activity>
    return Robolectric.buildActivity(screen, intent).setup().get()
}

/** Presses a dialog button; the dialog hands the press on through the main looper. */
fun AlertDialog.press(which: Int) {
    getButton(which).performClick()
    shadowOf(Looper.getMainLooper()).idle()
}
