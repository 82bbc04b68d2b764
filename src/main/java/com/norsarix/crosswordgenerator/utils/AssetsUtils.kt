/*
 * Reads bundled app assets: it lists a directory, reads a file as bytes or text, and checks
 * whether a path exists. Every failure is logged at debug level and becomes an empty list, null or
 * false instead of an exception.
 */
package com.norsarix.crosswordgenerator.utils

import android.content.Context

class AssetsUtils(private val context: Context, private val logger: Logger) {

    fun assetsDir(assetsDirPath: String, isFullPath: Boolean): List<String> {
        try {
            val files = context.assets.list(assetsDirPath)
            val list = ArrayList<String>()

            // If the listing returns null, the !! throws, and the catch below turns that into an
            // empty list.
            for (filePath in files!!) {
                // With isFullPath, "dict" and "a.txt" give "dict/a.txt"; without it, just "a.txt".
                list.add(if (isFullPath) "$assetsDirPath/$filePath" else filePath)
            }

            return list
        } catch (e: Exception) {
            logger.d(e)
            return arrayListOf()
        }
    }

    fun getBytesArray(filename: String): ByteArray? {
        try {
            val inputStream = context.assets.open(filename)
            val array = ByteArray(inputStream.available())
            inputStream.read(array)
            inputStream.close()

            return array
        } catch (e: Exception) {
            logger.d(e)
        }

        return null
    }

    fun getString(filename: String): String? {
        return getBytesArray(filename)?.let {
            // Kotlin's String(ByteArray) decodes the bytes as UTF-8.
            String(it)
        }
    }

    /**
     * Проверяет существовует ли файл в папке assets.
     */
    fun isFileAssetExists(context: Context, filePath: String): Boolean {
        val assets = context.resources.assets
        return try {
            // Opening and closing the stream at once is the whole existence test; any failure to
            // open counts as missing.
            assets.open(filePath).close()
            true
        } catch (e: Exception) {
            logger.d(e)
            false
        }
    }

    companion object {
        private const val ASSETS_PATH = "file:///android_asset"
    }
}
