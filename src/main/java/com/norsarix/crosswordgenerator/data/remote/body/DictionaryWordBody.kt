/*
 * Moshi model for one entry of a word-list response; both fields are nullable.
 */
package com.norsarix.crosswordgenerator.data.remote.body

class DictionaryWordBody(
    val w: String?,
    val v: String?
)
