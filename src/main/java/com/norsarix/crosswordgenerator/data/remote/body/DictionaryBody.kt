/*
 * Moshi model for one catalogue entry; every field is nullable, and words_count maps to
 * wordsCount.
 */
package com.norsarix.crosswordgenerator.data.remote.body

import com.squareup.moshi.Json

class DictionaryBody(
    val id: Long?,
    val name: String?,
    val language: String?,
    val version: Int?,
    @Json(name = "words_count") val wordsCount: Int?,
    val url: String?,
)
