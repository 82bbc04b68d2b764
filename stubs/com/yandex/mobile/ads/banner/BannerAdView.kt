// Stand-in for the Yandex Mobile Ads SDK banner, which cannot be reached here: an empty view (so it takes no room) that never loads or shows an ad.
@file:Suppress("UNUSED_PARAMETER") // a stand-in ignores most of what it is given
package com.yandex.mobile.ads.banner

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.yandex.mobile.ads.common.AdRequest
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.ImpressionData

class AdSize private constructor() {
    companion object {
        fun stickySize(width: Int) = AdSize()
    }
}

interface BannerAdEventListener {
    fun onAdLoaded()
    fun onAdFailedToLoad(adRequestError: AdRequestError)
    fun onAdClicked()
    fun onLeftApplication()
    fun onReturnedToApplication()
    fun onImpression(impressionData: ImpressionData?)
}

class BannerAdView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    private var listener: BannerAdEventListener? = null

    fun setAdUnitId(adUnitId: String) {}

    fun setAdSize(adSize: AdSize) {}

    fun setBannerAdEventListener(listener: BannerAdEventListener) {
        this.listener = listener
    }

    /** Every load fails at once. */
    fun loadAd(request: AdRequest) {
        listener?.onAdFailedToLoad(AdRequestError(0, "Yandex Mobile Ads stand-in: no ad loads here"))
    }
}
