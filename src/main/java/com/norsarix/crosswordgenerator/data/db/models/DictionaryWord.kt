/*
 * Room row for one word of a dictionary, linked by dictionary_id; the value property is stored in
 * the description column, and active defaults to true.
 */
package com.norsarix.crosswordgenerator.data.db.models

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "dictionary_words")
class DictionaryWord(
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0,
    @ColumnInfo(name = "dictionary_id")
    var dictionaryId: Long? = null,
    var word: String = "",
    @ColumnInfo(name = "description")
    var value: String = "",
    var active: Boolean = true
)
