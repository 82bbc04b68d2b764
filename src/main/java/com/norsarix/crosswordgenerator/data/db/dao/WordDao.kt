/*
 * Serves crossword words: they are loaded per crossword by crossword_id and written one by one
 * through save from CrosswordDao.saveWithRelated.
 */
package com.norsarix.crosswordgenerator.data.db.dao

import androidx.room.Dao
import androidx.room.Query

import com.norsarix.crosswordgenerator.data.db.models.Word

@Dao
abstract class WordDao : BaseDao<Word>() {

    /**
     * Same rule as the other DAOs: id 0 inserts and returns the new row id; any other id updates
     * and returns that id.
     */
    fun save(obj: Word): Long {
        if (obj.id == 0L) {
            return insert(obj)
        } else {
            update(obj)
            return obj.id
        }
    }

    @Query("SELECT * FROM words WHERE crossword_id = :crosswordId")
    abstract fun getByCrosswordId(crosswordId: Long): List<Word>

    @Query("SELECT * FROM words WHERE id = :id LIMIT 1")
    abstract fun getById(id: Long): Word?

    @Query("SELECT * FROM words")
    abstract fun getAll(): List<Word>

}
