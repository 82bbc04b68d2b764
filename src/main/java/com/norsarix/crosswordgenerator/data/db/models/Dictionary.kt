package com.norsarix.crosswordgenerator.data.db.models

class Dictionary(
    var id: Long = 0,
    var language: String = "",
    var name: String = "",
    var version: Int = 0,
    var wordsCount: Int = 0,
    var sourcePath: String? = null,
    var sourceRegexp: String? = null
) {
    var isOnServer = false
    var isLoading = false

    /**
     * Only dictionaries with an id above 2 are editable.
     */
    fun canEdit() : Boolean {
        return this.id > 2
    }
}
