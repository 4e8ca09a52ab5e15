/*
 * Provides small helpers to run code while logging any Throwable, normalize empty strings, test
 * whether a string parses as a JSON object or array, and format a duration in seconds into
 * localized hour, minute and second parts.
 */
package app.ui

import android.content.Context
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import uz.myid.android.sdk.R

fun runSafely(onAction: () -> Unit) {
    try {
        onAction()
    } catch (e: Throwable) {
        e.printStackTrace()
    }
}

/**
 * Both null and "" become null, and any other string is returned as is.
 */
fun emptyToNull(s: String?): String? = s.takeIf { !it.isNullOrEmpty() }

fun isJsonValid(s: String?): Boolean {
    return try {
        // A null input is parsed as "", which throws, so null falls through to the array check and
        // ends as false.
        if (s == null) JSONObject("") else JSONObject(s)
        true
    } catch (ex: JSONException) {
        try {
            if (s == null) JSONArray("") else JSONArray(s)
            true
        } catch (ex1: JSONException) {
            false
        }
    }
}

/**
 * The value 3725 splits into 1 hour, 2 minutes and 5 seconds, using the singular hour string and
 * the plural minute and second strings. Parts equal to zero are left out, so 0 gives "". Each part
 * ends with a space.
 */
fun Context.formatDuration(timeInSecond: Long): String {
    val hours = timeInSecond / 3600
    var remainder = timeInSecond % 3600
    val minutes= remainder / 60
    remainder %= 60
    val seconds: Long = remainder

    val timeHour = if (hours == 1L) {
        "${twoDigits(hours)} ${getString(R.string.myid_hour)} "
    } else if(hours > 1L) {
        "${twoDigits(hours)} ${getString(R.string.myid_hours)} "
    } else {
        ""
    }

    val timeMinute = if (minutes == 1L) {
        "${twoDigits(minutes)} ${getString(R.string.myid_minute)} "
    } else if(minutes > 1L) {
        "${twoDigits(minutes)} ${getString(R.string.myid_minutes)} "
    } else {
        ""
    }

    val timeSecond = if (seconds == 1L) {
        "${twoDigits(seconds)} ${getString(R.string.myid_second)} "
    } else if(seconds > 1L) {
        "${twoDigits(seconds)} ${getString(R.string.myid_seconds)} "
    } else {
        ""
    }

    return  timeHour + timeMinute + timeSecond
}
