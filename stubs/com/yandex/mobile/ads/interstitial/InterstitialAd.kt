// Stand-in for the Yandex Mobile Ads SDK, which cannot be reached here: no interstitial ever loads or shows.
@file:Suppress("UNUSED_PARAMETER") // a stand-in ignores most of what it is given
package com.yandex.mobile.ads.interstitial

import android.content.Context
import com.yandex.mobile.ads.common.AdRequest
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.ImpressionData

interface InterstitialAdEventListener {
    fun onAdLoaded()
    fun onAdFailedToLoad(adRequestError: AdRequestError)
    fun onAdShown()
    fun onAdDismissed()
    fun onAdClicked()
    fun onLeftApplication()
    fun onReturnedToApplication()
    fun onImpression(impressionData: ImpressionData?)
}

class InterstitialAd(context: Context) {
    private var listener: InterstitialAdEventListener? = null

    val isLoaded: Boolean get() = false

    fun setAdUnitId(adUnitId: String) {}

    fun setInterstitialAdEventListener(listener: InterstitialAdEventListener) {
        this.listener = listener
    }

    /** Every load fails at once. */
    fun loadAd(request: AdRequest) {
        listener?.onAdFailedToLoad(AdRequestError(0, "Yandex Mobile Ads stand-in: no ad loads here"))
    }

    fun show() {}
}
