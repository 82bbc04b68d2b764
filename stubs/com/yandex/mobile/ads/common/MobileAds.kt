// Stand-in for the Yandex Mobile Ads SDK, which cannot be reached here: no ad loads or shows, and no reward is granted.
@file:Suppress("UNUSED_PARAMETER") // a stand-in ignores most of what it is given
package com.yandex.mobile.ads.common

import android.content.Context

fun interface InitializationListener {
    fun onInitializationCompleted()
}

object MobileAds {
    /** Nothing to start up here, so the listener is called once, right away. */
    fun initialize(context: Context, listener: InitializationListener) {
        listener.onInitializationCompleted()
    }
}

class AdRequest {
    class Builder {
        fun build() = AdRequest()
    }
}

class AdRequestError(val code: Int, val description: String)

/** Never made here, since no ad is ever shown. */
interface ImpressionData
