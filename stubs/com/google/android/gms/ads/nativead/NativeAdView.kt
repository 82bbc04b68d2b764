// Stand-in for the Google Mobile Ads SDK, which cannot be reached here: no native ad ever loads; the views are plain empty layouts.
@file:Suppress("UNUSED_PARAMETER") // a stand-in ignores most of what it is given
package com.google.android.gms.ads.nativead

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

/** Never made here, since no native ad loads; every asset is absent. */
class NativeAd private constructor() {
    val headline: String? get() = null
    val body: String? get() = null
    val callToAction: String? get() = null
    val icon: Image? get() = null
    val starRating: Double? get() = null
    val advertiser: String? get() = null
    val mediaContent: MediaContent? get() = null

    class Image(val drawable: Drawable?)

    fun interface OnNativeAdLoadedListener {
        fun onNativeAdLoaded(nativeAd: NativeAd)
    }
}

interface MediaContent

class NativeAdOptions {
    class Builder {
        fun build() = NativeAdOptions()
    }
}

class MediaView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    fun setMediaContent(mediaContent: MediaContent) {}
}

class NativeAdView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    var mediaView: MediaView? = null
    var headlineView: View? = null
    var bodyView: View? = null
    var callToActionView: View? = null
    var iconView: View? = null
    var starRatingView: View? = null
    var advertiserView: View? = null
    var nativeAd: NativeAd? = null
}
