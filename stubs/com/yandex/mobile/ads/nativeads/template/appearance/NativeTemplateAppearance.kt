// Stand-in for the Yandex Mobile Ads SDK, which cannot be reached here: appearance settings are accepted and unused, as no ad is shown.
@file:Suppress("UNUSED_PARAMETER") // a stand-in ignores most of what it is given
package com.yandex.mobile.ads.nativeads.template.appearance

class BannerAppearance private constructor() {
    class Builder {
        fun setBorderColor(color: Int) = this
        fun build() = BannerAppearance()
    }
}

class NativeTemplateAppearance private constructor() {
    class Builder {
        fun withBannerAppearance(appearance: BannerAppearance) = this
        fun build() = NativeTemplateAppearance()
    }
}
