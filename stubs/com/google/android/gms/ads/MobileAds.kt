// Stand-in for the Google Mobile Ads SDK, which cannot be reached here: no ad loads or shows, and no reward is granted.
@file:Suppress("UNUSED_PARAMETER") // a stand-in ignores most of what it is given
package com.google.android.gms.ads

import android.content.Context
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions

fun interface OnInitializationCompleteListener {
    fun onInitializationComplete()
}

object MobileAds {
    /** Nothing to start up here, so the listener is called once, right away. */
    fun initialize(context: Context, listener: OnInitializationCompleteListener) {
        listener.onInitializationComplete()
    }
}

class AdRequest {
    class Builder {
        fun build() = AdRequest()
    }
}

class LoadAdError(val code: Int, val message: String)

abstract class AdListener {
    open fun onAdFailedToLoad(adError: LoadAdError) {}
}

abstract class FullScreenContentCallback {
    open fun onAdShowedFullScreenContent() {}
}

fun interface OnUserEarnedRewardListener {
    fun onUserEarnedReward()
}

class AdLoader private constructor(private val adListener: AdListener?) {
    /** Every load fails at once, reported to the AdListener if one was given. */
    fun loadAd(request: AdRequest) {
        adListener?.onAdFailedToLoad(LoadAdError(0, "Google Mobile Ads stand-in: no ad loads here"))
    }

    class Builder(context: Context, adUnitId: String) {
        private var adListener: AdListener? = null

        fun forNativeAd(listener: NativeAd.OnNativeAdLoadedListener) = this

        fun withAdListener(listener: AdListener) = apply { adListener = listener }

        fun withNativeAdOptions(options: NativeAdOptions) = this

        fun build() = AdLoader(adListener)
    }
}
