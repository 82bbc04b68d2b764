/*
 * Holds a Room row with just a dictionary entry's id and word text, returned by getAllSimple.
 */
package com.norsarix.crosswordgenerator.data.db.models

import androidx.room.ColumnInfo

/**
 * Generator matches patterns against word, then loads the full entry by id.
 */
class SimpleWord(
    @ColumnInfo(name = "id")
    val id: Long,
    @ColumnInfo(name = "word")
    val word: String
)
