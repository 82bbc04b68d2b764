/*
 * Room entity describing a word dictionary with its language, name, version, word count and
 * optional source path and regexp; isOnServer and isLoading are ignored by Room and kept only in
 * memory.
 */
package com.norsarix.crosswordgenerator.data.db.models

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

@Entity(tableName = "dictionaries")
class Dictionary(
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0,
    var language: String = "",
    var name: String = "",
    var version: Int = 0,
    @ColumnInfo(name = "words_count")
    var wordsCount: Int = 0,
    @ColumnInfo(name = "source_path")
    var sourcePath: String? = null,
    @ColumnInfo(name = "source_regexp")
    var sourceRegexp: String? = null
) {
    @Ignore
    var isOnServer = false
    @Ignore
    var isLoading = false

    /**
     * Only ids above 2 are editable.
     */
    fun canEdit() : Boolean {
        return this.id > 2
    }
}
