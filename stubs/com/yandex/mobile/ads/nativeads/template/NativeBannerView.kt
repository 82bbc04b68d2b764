// Stand-in for the Yandex Mobile Ads SDK native banner, which cannot be reached here: a plain empty layout that never shows an ad.
@file:Suppress("UNUSED_PARAMETER") // a stand-in ignores most of what it is given
package com.yandex.mobile.ads.nativeads.template

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.yandex.mobile.ads.nativeads.NativeAd
import com.yandex.mobile.ads.nativeads.template.appearance.NativeTemplateAppearance

class NativeBannerView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    fun applyAppearance(appearance: NativeTemplateAppearance) {}

    fun setAd(nativeAd: NativeAd) {}
}
