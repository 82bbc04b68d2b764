// Stand-in for the Yandex Mobile Ads SDK, which cannot be reached here: no native ad ever loads.
@file:Suppress("UNUSED_PARAMETER") // a stand-in ignores most of what it is given
package com.yandex.mobile.ads.nativeads

import android.content.Context
import com.yandex.mobile.ads.common.AdRequestError

/** Never made here, since no native ad loads. */
interface NativeAd

interface NativeAdLoadListener {
    fun onAdLoaded(nativeAd: NativeAd)
    fun onAdFailedToLoad(error: AdRequestError)
}

class NativeAdRequestConfiguration private constructor() {
    class Builder(adUnitId: String) {
        fun build() = NativeAdRequestConfiguration()
    }
}

class NativeAdLoader(context: Context) {
    private var listener: NativeAdLoadListener? = null

    fun setNativeAdLoadListener(listener: NativeAdLoadListener) {
        this.listener = listener
    }

    /** Every load fails at once. */
    fun loadAd(configuration: NativeAdRequestConfiguration) {
        listener?.onAdFailedToLoad(AdRequestError(0, "Yandex Mobile Ads stand-in: no ad loads here"))
    }
}
