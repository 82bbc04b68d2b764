/*
 * Small helpers for URL strings: the last path name, the file extension, a "://" check, and
 * resolving a relative link against a base.
 */
package com.norsarix.crosswordgenerator.utils

import android.webkit.MimeTypeMap
import java.net.URL

class UrlUtils(private val logger: Logger) {

    /**
     * возвращает полное имя файла из ссылки, происходит удаление контента после вопросительного знака
     */
    fun getUrlName(url: String): String {
        val parts = url.replace("/?", "?").split("?")
        return parts.first().split("/").last { it.isNotEmpty() }
    }

    fun getUrlExtension(url: String): String {
        return MimeTypeMap.getFileExtensionFromUrl(url) ?: "-"
    }

    /**
     * проверка на ссылку
     */
    fun isUrl(url: String?): Boolean {
        return url?.contains("://") ?: false
    }

    fun getFullLink(baseLink: String, relativeLink: String): String {
        try {
            val url = URL(baseLink)
            // Resolution follows java.net.URL rules. If the base is malformed, the catch logs it
            // and the relative link is returned unchanged.
            return URL(url, relativeLink).toString()
        } catch (e: Exception) {
            logger.d(e)
        }

        return relativeLink
    }
}
