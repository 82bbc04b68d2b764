// Stand-in for the Google Mobile Ads SDK banner view, which cannot be reached here: an empty view (so it takes no room) that never loads or shows an ad.
@file:Suppress("UNUSED_PARAMETER") // a stand-in ignores most of what it is given
package com.google.android.gms.ads

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class AdView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    /** No ad loads, and no listener is attached to report to, so this does nothing. */
    fun loadAd(request: AdRequest) {}
}
