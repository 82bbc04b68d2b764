// Stand-in for the Google Mobile Ads SDK banner view, which cannot be reached here: a plain empty View that never loads or shows an ad.
@file:Suppress("UNUSED_PARAMETER") // a stand-in ignores most of what it is given
package com.google.android.gms.ads

import android.content.Context
import android.util.AttributeSet
import android.view.View

class AdView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    /** No ad loads, and no listener is attached to report to, so this does nothing. */
    fun loadAd(request: AdRequest) {}
}
