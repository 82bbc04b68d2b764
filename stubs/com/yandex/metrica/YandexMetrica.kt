// Stand-in for AppMetrica, which cannot be reached here: it only logs what it is given and sends nothing anywhere.
@file:Suppress("UNUSED_PARAMETER") // a stand-in ignores most of what it is given
package com.yandex.metrica

import android.app.Application
import android.content.Context
import android.util.Log

class YandexMetricaConfig private constructor() {
    class Builder {
        fun build() = YandexMetricaConfig()
    }

    companion object {
        fun newConfigBuilder(apiKey: String) = Builder()
    }
}

object YandexMetrica {
    private const val TAG = "AppMetricaStandIn"

    fun activate(context: Context, config: YandexMetricaConfig) {
        Log.i(TAG, "activate (nothing is sent)")
    }

    fun enableActivityAutoTracking(application: Application) {
        Log.i(TAG, "enableActivityAutoTracking (nothing is tracked)")
    }

    fun reportError(message: String, error: String?) {
        Log.i(TAG, "reportError: $message\n$error")
    }

    fun reportError(message: String, error: Throwable?) {
        Log.i(TAG, "reportError: $message", error)
    }

    fun reportEvent(eventName: String) {
        Log.i(TAG, "reportEvent: $eventName")
    }
}
