// Stand-in for the Yandex Mobile Ads SDK, which cannot be reached here: no rewarded ad ever loads or shows, and no reward is granted.
@file:Suppress("UNUSED_PARAMETER") // a stand-in ignores most of what it is given
package com.yandex.mobile.ads.rewarded

import android.content.Context
import com.yandex.mobile.ads.common.AdRequest
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.ImpressionData

/** Never made here, since no reward is ever granted. */
interface Reward

interface RewardedAdEventListener {
    fun onAdLoaded()
    fun onAdFailedToLoad(adRequestError: AdRequestError)
    fun onAdShown()
    fun onAdDismissed()
    fun onRewarded(reward: Reward)
    fun onAdClicked()
    fun onLeftApplication()
    fun onReturnedToApplication()
    fun onImpression(impressionData: ImpressionData?)
}

class RewardedAd(context: Context) {
    private var listener: RewardedAdEventListener? = null

    val isLoaded: Boolean get() = false

    fun setAdUnitId(adUnitId: String) {}

    fun setRewardedAdEventListener(listener: RewardedAdEventListener) {
        this.listener = listener
    }

    /** Every load fails at once. */
    fun loadAd(request: AdRequest) {
        listener?.onAdFailedToLoad(AdRequestError(0, "Yandex Mobile Ads stand-in: no ad loads here"))
    }

    fun show() {}
}
