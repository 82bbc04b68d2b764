/*
 * Screen and unit helpers. They read the display size in pixels through the window manager,
 * convert dp to px and px to sp with the resource display metrics, and toggle the keep-screen-on
 * flag on an activity window.
 */
package com.norsarix.crosswordgenerator.utils

import android.app.Activity
import android.content.Context
import android.util.DisplayMetrics
import android.view.WindowManager

object WindowUtils {

    fun getWidthScreen(context: Context): Int {
        return getDisplayMetrics(context).widthPixels
    }

    fun getHeightScreen(context: Context): Int {
        return getDisplayMetrics(context).heightPixels
    }

    private fun getDisplayMetrics(context: Context): DisplayMetrics {
        val metrics = DisplayMetrics()
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        // Fills the metrics of the default display.
        windowManager.defaultDisplay.getMetrics(metrics)

        return metrics
    }

    fun dpToPx(context: Context, dp: Int): Int {
        val density = context.resources.displayMetrics.density
        // The result is rounded to the nearest pixel: 10 dp at density 2.75 is 27.5, which gives
        // 28 px.
        return Math.round(dp.toFloat() * density)
    }

    fun pxToSp(context: Context, px: Float): Float {
        val fontScale = context.resources.displayMetrics.scaledDensity

        // scaledDensity includes the user's font scale: 42 px at 3.0 gives 14 sp.
        return px / fontScale
    }

    /**
     * The flag applies to this activity's window only and stays set until it is cleared here or
     * the window goes away.
     */
    fun setKeepScreenOn(activity: Activity, isKeep: Boolean) {
        if (isKeep) {
            activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            activity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }
}
