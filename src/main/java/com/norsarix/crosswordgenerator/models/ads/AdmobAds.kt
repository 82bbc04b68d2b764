/*
 * Shows banner, native, interstitial and rewarded ads through the Google Mobile Ads SDK inside one
 * activity. Banner and native ads load and display in a single call. Interstitial and rewarded ads
 * go through init, then load, then show: init stores the callbacks in lateinit fields, load passes
 * them to the SDK, and the load callback keeps the ready ad in a nullable field that show reads.
 * Once an interstitial is shown or a reward is earned, that field is cleared and the next ad is
 * requested, and show does nothing while the field is null.
 */
package com.norsarix.crosswordgenerator.models.ads

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.nativead.NativeAdView
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.norsarix.crosswordgenerator.R
import com.norsarix.crosswordgenerator.utils.Logger

class AdmobAds(
    private val activity: Activity,
    private val logger: Logger,
) : Ads() {

    /**
     * Counts calls to showInterstitialWithCounter over this object's life and is never reset.
     */
    private var interstitialCounter: Int = 0

    private var interstitialAd: InterstitialAd? = null

    private lateinit var interstitialAdLoadCallback: InterstitialAdLoadCallback
    private lateinit var fullScreenContentCallback: FullScreenContentCallback

    private var rewardedAd: RewardedAd? = null
    private lateinit var rewardedAdLoadCallback: RewardedAdLoadCallback
    private lateinit var onUserEarnedRewardListener: OnUserEarnedRewardListener

    /**
     * MobileAds.initialize starts the SDK and runs the lambda when setup completes; no instance
     * exists here, so it builds its own Logger.
     */
    companion object {
        fun init(
            context: Context
        ) {
            MobileAds.initialize(context) {
                Logger().d("Admob ads initialized")
            }
        }
    }

    /**
     * The lookup falls back to the activity when view is null or lacks ad_view. The layout must
     * contain ad_view, because a null result cannot be held in the non-null adView and throws.
     */
    override fun initBanner(view: View?) {
        val adView: AdView = view?.findViewById(R.id.ad_view)
            ?: activity.findViewById(R.id.ad_view)
        adView.visibility = View.VISIBLE
        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)
    }

    /**
     * Here adView may stay null: the ad still loads, but every step in populateNativeAdView is
     * null-safe, so nothing is shown.
     */
    override fun initNative(view: View?) {
        val adView: NativeAdView? = view?.findViewById(R.id.native_ad_view)
            ?: activity.findViewById(R.id.native_ad_view)

        val builder = AdLoader.Builder(activity, activity.getString(R.string.admob_native_id))
        builder.forNativeAd { nativeAd ->
            adView?.visibility = View.VISIBLE
            populateNativeAdView(nativeAd, adView)
            logger.d("Native onAdLoaded")
        }

        val adLoader = builder.withAdListener(object : AdListener() {
            override fun onAdFailedToLoad(adError: LoadAdError) {
                logger.d("Native onAdFailedToLoad ${adError.code}:${adError.message}")
            }
        }).withNativeAdOptions(NativeAdOptions.Builder().build()).build()

        adLoader.loadAd(AdRequest.Builder().build())
    }

    /**
     * Must run before loadInterstitial, which reads interstitialAdLoadCallback; calling load first
     * throws because that lateinit field is still unset.
     */
    override fun initInterstitial() {
        fullScreenContentCallback = object: FullScreenContentCallback() {
            // Clears the shown ad at once and requests the next one, so a showInterstitial call
            // made before the new ad loads does nothing.
            override fun onAdShowedFullScreenContent() {
                logger.d("Ad was showed.")
                interstitialAd = null
                loadInterstitial()
            }
        }

        interstitialAdLoadCallback = object : InterstitialAdLoadCallback() {
            override fun onAdFailedToLoad(adError: LoadAdError) {
                logger.e(adError.message)
                interstitialAd = null
            }

            override fun onAdLoaded(ad: InterstitialAd) {
                logger.d("Ad was loaded.")
                interstitialAd = ad
                // The callback is attached to each newly loaded ad, so showing that ad triggers
                // the reload above.
                interstitialAd?.fullScreenContentCallback = fullScreenContentCallback
            }
        }
    }

    override fun loadInterstitial() {
        InterstitialAd.load(
            activity,
            activity.getString(R.string.admob_interstitial_id),
            AdRequest.Builder().build(),
            interstitialAdLoadCallback,
        )
    }

    override fun showInterstitial() {
        interstitialAd?.show(activity)
    }

    /**
     * Shows on the first call when withFirst is set, then on every call where the incremented
     * counter is a multiple of count. With count 3 and withFirst true, calls 1, 3, 6 and 9 show;
     * with withFirst false, only calls 3, 6 and 9 do. A turn that falls due while no ad is loaded
     * shows nothing and is lost.
     */
    override fun showInterstitialWithCounter(count: Int, withFirst: Boolean) {
        logger.d("Interstitial ad counter $interstitialCounter")
        val first = interstitialCounter == 0 && withFirst
        interstitialCounter++
        val show = first || interstitialCounter % count == 0
        if (show) {
            interstitialAd?.show(activity)
        }
    }

    /**
     * Must run before loadRewarded and showRewarded, which read the lateinit callback and listener
     * set here.
     */
    override fun initRewarded(onSuccess: () -> Unit) {
        rewardedAdLoadCallback = object : RewardedAdLoadCallback() {
            override fun onAdFailedToLoad(e: LoadAdError) {
                logger.e("ADS: onRewardedAdFailedToLoad (${e.message})")
                rewardedAd = null
            }

            override fun onAdLoaded(ad: RewardedAd) {
                logger.d("ADS: onRewardedAdLoaded")
                rewardedAd = ad
            }
        }

        // This listener is the only place that requests the next rewarded ad, and onSuccess runs
        // after that request is made.
        onUserEarnedRewardListener = OnUserEarnedRewardListener {
            logger.d("ADS: Ad was rewarded.")
            rewardedAd = null
            loadRewarded()
            onSuccess.invoke()
        }
    }

    override fun loadRewarded() {
        RewardedAd.load(
            activity,
            activity.getString(R.string.admob_rewarded_id),
            AdRequest.Builder().build(),
            rewardedAdLoadCallback,
        )
    }

    override fun showRewarded() {
        rewardedAd?.show(activity, onUserEarnedRewardListener)
    }

    /**
     * Registers each asset view on the NativeAdView, then either fills it from the ad or hides it
     * when that asset is missing.
     */
    private fun populateNativeAdView(nativeAd: NativeAd, adView: NativeAdView?) {
        adView?.mediaView = adView?.findViewById(R.id.ad_media)
        adView?.headlineView = adView?.findViewById(R.id.ad_headline)
        adView?.bodyView = adView?.findViewById(R.id.ad_body)
        adView?.callToActionView = adView?.findViewById(R.id.ad_call_to_action)
        adView?.iconView = adView?.findViewById(R.id.ad_app_icon)
        adView?.starRatingView = adView?.findViewById(R.id.ad_stars)
        adView?.advertiserView = adView?.findViewById(R.id.ad_advertiser)

        (adView?.headlineView as? TextView)?.text = nativeAd.headline

        // Media and icon use GONE when absent and collapse, while body, call to action, stars and
        // advertiser use INVISIBLE and keep their space.
        adView?.mediaView?.visibility =
            if (nativeAd.mediaContent == null) View.GONE else View.VISIBLE

        nativeAd.mediaContent?.let { mediaContent ->
            adView?.mediaView?.setMediaContent(mediaContent)
        }

        if (nativeAd.body == null) {
            adView?.bodyView?.visibility = View.INVISIBLE
        } else {
            adView?.bodyView?.visibility = View.VISIBLE
            (adView?.bodyView as? TextView)?.text = nativeAd.body
        }

        if (nativeAd.callToAction == null) {
            adView?.callToActionView?.visibility = View.INVISIBLE
        } else {
            adView?.callToActionView?.visibility = View.VISIBLE
            (adView?.callToActionView as? Button)?.text = nativeAd.callToAction
        }

        if (nativeAd.icon == null) {
            adView?.iconView?.visibility = View.GONE
        } else {
            (adView?.iconView as? ImageView)?.setImageDrawable(
                nativeAd.icon?.drawable
            )
            adView?.iconView?.visibility = View.VISIBLE
        }

        if (nativeAd.starRating == null) {
            adView?.starRatingView?.visibility = View.INVISIBLE
        } else {
            (adView?.starRatingView as? RatingBar)?.rating = nativeAd.starRating!!.toFloat()
            adView?.starRatingView?.visibility = View.VISIBLE
        }

        if (nativeAd.advertiser == null) {
            adView?.advertiserView?.visibility = View.INVISIBLE
        } else {
            (adView?.advertiserView as? TextView)?.text = nativeAd.advertiser
            adView?.advertiserView?.visibility = View.VISIBLE
        }

        // Assigned last, after every asset view has been registered and filled.
        adView?.nativeAd = nativeAd
    }
}
