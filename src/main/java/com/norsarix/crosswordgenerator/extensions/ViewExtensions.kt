/*
 * Gives views the theme's ripple background and changes a BottomSheetBehavior's state on the main
 * thread.
 */
package com.norsarix.crosswordgenerator.extensions

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior

fun View.addRipple() {
    val outValue = TypedValue()
    context.theme.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)
    setBackgroundResource(outValue.resourceId)
}

fun View.addCircleRipple() {
    val outValue = TypedValue()
    // Below Lollipop nothing is resolved, so resourceId stays 0 and setBackgroundResource(0)
    // clears the background.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        context.theme.resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, outValue, true)
    }
    setBackgroundResource(outValue.resourceId)
}

fun <T : View?> BottomSheetBehavior<T>.setShow(isShow: Boolean) {
    // Posting defers the change to a later main-looper pass, after the current work finishes.
    Handler(Looper.getMainLooper()).post {
        state = if (isShow) BottomSheetBehavior.STATE_EXPANDED else BottomSheetBehavior.STATE_HIDDEN
    }
}

fun <T : View?> BottomSheetBehavior<T>.changeState() {
    Handler(Looper.getMainLooper()).post {
        // Toggles only between collapsed and expanded; any other state is written back unchanged.
        state = when (state) {
            BottomSheetBehavior.STATE_COLLAPSED -> BottomSheetBehavior.STATE_EXPANDED
            BottomSheetBehavior.STATE_EXPANDED -> BottomSheetBehavior.STATE_COLLAPSED
            else -> state
        }
    }
}
