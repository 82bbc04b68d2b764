/*
 * Turns a Date into a localized relative-time string, choosing the minimum resolution from how
 * many whole seconds lie between that date and now.
 */
package com.norsarix.crosswordgenerator.extensions

import android.text.format.DateUtils
import java.util.Date

fun Date.getAgoTimeString(): String {
    val currentTime: Long = Date().time
    val thisTime: Long = this.time

    // Whole seconds, truncated toward zero; a future date gives a negative value and so takes the
    // first branch.
    val diff = (currentTime - thisTime) / DateUtils.SECOND_IN_MILLIS

    // < 60 seconds ago, seconds precision
    if (diff < 60L) {
        return DateUtils.getRelativeTimeSpanString(thisTime, currentTime, DateUtils.SECOND_IN_MILLIS).toString()
    }

    // < 1 hour ago, minutes precision
    if (diff < 3600L) {
        return DateUtils.getRelativeTimeSpanString(thisTime, currentTime, DateUtils.SECOND_IN_MILLIS).toString()
    }

    // < 1 day ago, hours precision
    if (diff < 86400L) {
        return DateUtils.getRelativeTimeSpanString(thisTime, currentTime, DateUtils.HOUR_IN_MILLIS).toString()
    }

    // days precision
    return DateUtils.getRelativeTimeSpanString(thisTime, currentTime, DateUtils.DAY_IN_MILLIS).toString()
}
