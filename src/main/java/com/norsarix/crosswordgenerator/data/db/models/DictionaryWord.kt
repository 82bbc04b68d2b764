package com.norsarix.crosswordgenerator.data.db.models

/**
 * Words start active, and dictionaryId stays null until assigned.
 */
class DictionaryWord(
    var id: Long = 0,
    var dictionaryId: Long? = null,
    var word: String = "",
    var value: String = "",
    var active: Boolean = true
)
