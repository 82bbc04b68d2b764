/*
 * Sets up the process when the application starts: it activates AppMetrica with automatic activity
 * tracking and calls init on the AdmobAds and YandexAds wrappers. It then builds the AppInjection
 * container, which the DAOs and the database callback reach through the static injection field.
 */
package com.norsarix.crosswordgenerator

import androidx.multidex.MultiDexApplication

import com.norsarix.crosswordgenerator.injection.AppInjection
import com.norsarix.crosswordgenerator.models.ads.AdmobAds
import com.norsarix.crosswordgenerator.models.ads.YandexAds
import com.yandex.metrica.YandexMetrica
import com.yandex.metrica.YandexMetricaConfig

class MainApplication : MultiDexApplication() {

    override fun onCreate() {
        super.onCreate()

        val config = YandexMetricaConfig.newConfigBuilder("YOUR_APPMETRICA_API_KEY").build()
        YandexMetrica.activate(applicationContext, config)
        YandexMetrica.enableActivityAutoTracking(this)

        AdmobAds.init(this)
        YandexAds.init(this)

        //Init dependency injection
        injection = AppInjection(this)
    }

    companion object {
        /**
         * Because this is lateinit, reading it before onCreate has assigned it throws
         * UninitializedPropertyAccessException.
         */
        lateinit var injection: AppInjection
    }
}
