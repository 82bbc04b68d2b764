/*
 * Defines the ad operations the screens call and picks an implementation from the default locale's
 * country each time create runs. In AdmobAds, interstitial and rewarded ads need their init method
 * before load, and a load before show.
 */
package com.norsarix.crosswordgenerator.models.ads

import android.app.Activity
import android.view.View
import com.norsarix.crosswordgenerator.utils.Logger
import java.util.Locale

abstract class Ads {

    companion object {
        fun create(
            activity: Activity,
            logger: Logger,
        ): Ads {
            // The country is read on each create call, so a locale change affects only later
            // calls; "RU", "KZ" and "BY" select YandexAds, and any other country selects AdmobAds.
            val useYandex = listOf("RU", "KZ", "BY").contains(Locale.getDefault().country)
            return if (useYandex) {
                YandexAds(
                    activity = activity,
                    logger = logger,
                )
            } else {
                AdmobAds(
                    activity = activity,
                    logger = logger,
                )
            }
        }
    }

    abstract fun initBanner(view: View? = null)

    abstract fun initNative(view: View? = null)

    abstract fun initInterstitial()

    abstract fun loadInterstitial()

    abstract fun showInterstitial()

    abstract fun showInterstitialWithCounter(count: Int, withFirst: Boolean = true)

    abstract fun initRewarded(onSuccess: () -> Unit)

    abstract fun loadRewarded()

    abstract fun showRewarded()
}
