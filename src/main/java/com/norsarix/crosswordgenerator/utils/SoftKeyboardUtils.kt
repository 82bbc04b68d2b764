/*
 * Shows and hides the soft keyboard through the activity's InputMethodManager. show asks for the
 * keyboard on a given view and only logs when the request is refused; hide closes it for the
 * activity's whole window.
 */
package com.norsarix.crosswordgenerator.utils

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

class SoftKeyboardUtils(private val logger: Logger) {

    fun show(activity: Activity, view: View) {
        val inputMethodManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if (!inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)) {
            logger.d("Soft keyboard not shown")
        }
    }

    fun hide(activity: Activity) {
        val inputMethodManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(activity.window.decorView.windowToken, 0)
    }
}
