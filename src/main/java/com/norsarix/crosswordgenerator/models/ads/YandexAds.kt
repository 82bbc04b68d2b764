/*
 * Wraps the Yandex Mobile Ads SDK for one Activity. A sticky banner and a native template banner
 * are bound to views found by id and loaded at once. Interstitial and rewarded ads are built by
 * their init methods and kept in fields for later load and show calls. Call init first, then
 * initInterstitial or initRewarded before their load and show methods; until then the fields are
 * null and those calls do nothing. When an interstitial or rewarded ad is shown, its listener
 * starts loading the next one.
 */
package com.norsarix.crosswordgenerator.models.ads

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.View
import com.norsarix.crosswordgenerator.R
import com.norsarix.crosswordgenerator.utils.Logger
import com.yandex.mobile.ads.banner.AdSize
import com.yandex.mobile.ads.banner.BannerAdEventListener
import com.yandex.mobile.ads.banner.BannerAdView
import com.yandex.mobile.ads.common.AdRequest
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.ImpressionData
import com.yandex.mobile.ads.common.MobileAds
import com.yandex.mobile.ads.interstitial.InterstitialAd
import com.yandex.mobile.ads.interstitial.InterstitialAdEventListener
import com.yandex.mobile.ads.nativeads.NativeAd
import com.yandex.mobile.ads.nativeads.NativeAdLoadListener
import com.yandex.mobile.ads.nativeads.NativeAdLoader
import com.yandex.mobile.ads.nativeads.NativeAdRequestConfiguration
import com.yandex.mobile.ads.nativeads.template.NativeBannerView
import com.yandex.mobile.ads.nativeads.template.appearance.BannerAppearance
import com.yandex.mobile.ads.nativeads.template.appearance.NativeTemplateAppearance
import com.yandex.mobile.ads.rewarded.Reward
import com.yandex.mobile.ads.rewarded.RewardedAd
import com.yandex.mobile.ads.rewarded.RewardedAdEventListener

class YandexAds(
    private val activity: Activity,
    private val logger: Logger
) : Ads() {

    /**
     * Null until initInterstitial runs; load and show reach it through safe calls, so before that
     * they are no-ops.
     */
    private var interstitialAd: InterstitialAd? = null
    /**
     * Counts calls to showInterstitialWithCounter for the life of this object and is never reset
     * here.
     */
    private var interstitialCounter = 0
    /**
     * Null until initRewarded runs; each call to initRewarded replaces both the ad and its
     * listener.
     */
    private var rewardedAd: RewardedAd? = null

    /**
     * Looks inside the given view first and falls back to the whole activity when view is null or
     * has no child with that id.
     */
    override fun initBanner(view: View?) {
        val adView = view?.findViewById<BannerAdView>(R.id.banner_ad_view)
            ?: activity.findViewById(R.id.banner_ad_view)
        // Made visible before loading starts, unlike the native banner, which is only shown once
        // an ad arrives.
        adView.visibility = View.VISIBLE
        adView.setAdUnitId(activity.getString(R.string.yandex_banner_id))
        // -1 requests a full-width sticky banner
        adView.setAdSize(AdSize.stickySize(-1))
        adView.setBannerAdEventListener(object : BannerAdEventListener {
            override fun onAdLoaded() {
                logger.d("Banner onAdLoaded")
            }

            override fun onAdFailedToLoad(adRequestError: AdRequestError) {
                logger.d("Banner onAdFailedToLoad ${adRequestError.code}:${adRequestError.description}")
            }

            override fun onAdClicked() {
            }

            override fun onLeftApplication() {
            }

            override fun onReturnedToApplication() {
            }

            override fun onImpression(impressionData: ImpressionData?) {
            }

        })
        // Only logging reacts to the load result; a failed load is not retried here.
        adView.loadAd(AdRequest.Builder().build())
    }

    /**
     * Uses the same lookup as initBanner: the given view first, then the activity.
     */
    override fun initNative(view: View?) {
        val adView = view?.findViewById<NativeBannerView>(R.id.native_banner_ad_view)
            ?: activity.findViewById(R.id.native_banner_ad_view)
        val templateAppearance = NativeTemplateAppearance.Builder()
            .withBannerAppearance(
                BannerAppearance.Builder()
                    .setBorderColor(Color.TRANSPARENT)
                    .build()
            )
            .build()
        // The appearance is applied before any ad is set, and its only change is the border color.
        adView.applyAppearance(templateAppearance)
        // Each call builds a new loader, so repeated calls start separate requests.
        val nativeBannerAdLoader = NativeAdLoader(activity)
        nativeBannerAdLoader.setNativeAdLoadListener(object : NativeAdLoadListener {
            override fun onAdLoaded(nativeAd: NativeAd) {
                // The view is shown only on success, so after a failure it keeps the visibility
                // the layout gave it.
                adView.visibility = View.VISIBLE
                adView.setAd(nativeAd)
                logger.d("Native onAdLoaded")
            }

            override fun onAdFailedToLoad(error: AdRequestError) {
                logger.d("Native onAdFailedToLoad ${error.code}:${error.description}")
            }

        })
        nativeBannerAdLoader.loadAd(NativeAdRequestConfiguration.Builder(activity.getString(R.string.yandex_native_id)).build())
    }

    /**
     * Only builds the ad and its listener; nothing is fetched until loadInterstitial is called.
     */
    override fun initInterstitial() {
        interstitialAd = InterstitialAd(activity).apply {
            setAdUnitId(activity.getString(R.string.yandex_interstitial_id))
        }
        interstitialAd?.setInterstitialAdEventListener(object : InterstitialAdEventListener {
            override fun onAdLoaded() {
                logger.d("Interstitial onAdLoaded")
            }

            override fun onAdFailedToLoad(adRequestError: AdRequestError) {
                logger.d("Interstitial onAdFailedToLoad ${adRequestError.code}:${adRequestError.description}")
            }

            override fun onAdShown() {
                logger.d("Interstitial was shown.")
                // Starts fetching the next interstitial as soon as one is shown, so a later show
                // has an ad to use.
                loadInterstitial()
            }

            override fun onAdDismissed() {

            }

            override fun onAdClicked() {
            }

            override fun onLeftApplication() {
            }

            override fun onReturnedToApplication() {
            }

            override fun onImpression(impressionData: ImpressionData?) {
            }

        })
    }

    override fun loadInterstitial() {
        // The check also passes when the ad is null, but then the safe call below does nothing; an
        // ad that is already loaded is not requested again.
        if (interstitialAd?.isLoaded != true) {
            interstitialAd?.loadAd(AdRequest.Builder().build())
        }
    }

    override fun showInterstitial() {
        interstitialAd?.show()
    }

    /**
     * withFirst shows an ad on the very first call; after that, an ad shows whenever the running
     * count is a multiple of count. With count 3 and withFirst true, calls 1, 3, 6, 9 show. With
     * withFirst false, only calls 3, 6, 9 show. count must not be zero, because the remainder by
     * zero throws ArithmeticException.
     */
    override fun showInterstitialWithCounter(count: Int, withFirst: Boolean) {
        logger.d("Interstitial ad counter $interstitialCounter")
        val firstLoad = withFirst && interstitialCounter == 0
        // Incremented before the remainder is taken, so the first call tests 1, not 0.
        interstitialCounter++
        val everyByCounter = interstitialCounter % count == 0
        if (firstLoad || everyByCounter) {
            interstitialAd?.show()
        }
    }

    /**
     * The listener keeps onSuccess and runs it on every onRewarded event, including later loads of
     * the same ad object.
     */
    override fun initRewarded(onSuccess: () -> Unit) {
        rewardedAd = RewardedAd(activity).apply {
            setAdUnitId(activity.getString(R.string.yandex_rewarded_id))
        }
        rewardedAd?.setRewardedAdEventListener(object : RewardedAdEventListener {
            override fun onAdLoaded() {
                logger.d("Rewarded onAdLoaded")
            }

            override fun onAdFailedToLoad(adRequestError: AdRequestError) {
                logger.d("Rewarded onAdFailedToLoad ${adRequestError.code}:${adRequestError.description}")
            }

            override fun onAdShown() {
                logger.d("Rewarded was shown.")
                // Begins loading the next rewarded ad as soon as this one is shown.
                loadRewarded()
            }

            override fun onAdDismissed() {
            }

            override fun onRewarded(reward: Reward) {
                logger.d("Rewarded was rewarded.")
                onSuccess()
            }

            override fun onAdClicked() {
            }

            override fun onLeftApplication() {
            }

            override fun onReturnedToApplication() {
            }

            override fun onImpression(impressionData: ImpressionData?) {
            }
        })
    }

    /**
     * Uses the same guard as loadInterstitial: no request is made while an ad is loaded, and none
     * before initRewarded.
     */
    override fun loadRewarded() {
        if (rewardedAd?.isLoaded != true) {
            rewardedAd?.loadAd(AdRequest.Builder().build())
        }
    }

    override fun showRewarded() {
        rewardedAd?.show()
    }

    companion object {
        /**
         * Lives on the companion so it can run before any YandexAds instance exists, which is why
         * it builds its own Logger.
         */
        fun init(context: Context) {
            MobileAds.initialize(context) {
                Logger().d("Yandex ads initialized")
            }
        }
    }
}
