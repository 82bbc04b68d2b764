/*
 * Adds helpers to the crossword DAO that pair each crossword with its rows from the words table.
 * Reads fetch crossword rows, newest date first, and then query WordDao to fill words. Saves write
 * the crossword first and then each word under that crossword's id. The word DAO is reached
 * through MainApplication.injection.database.
 */
package com.norsarix.crosswordgenerator.data.db.dao

import androidx.room.Dao
import androidx.room.Query

import com.norsarix.crosswordgenerator.MainApplication
import com.norsarix.crosswordgenerator.data.db.models.Crossword

import java.util.Date

@Dao
abstract class CrosswordDao : BaseDao<Crossword>() {

    /**
     * An id of 0 marks an unsaved row, which is inserted and gets its new row id returned. Any
     * other id is updated and returned unchanged, even if no row had that id.
     */
    fun save(obj: Crossword): Long {
        if (obj.id == 0L) {
            return insert(obj)
        } else {
            update(obj)
            return obj.id
        }
    }

    fun getLastWithRelated(): Crossword? {
        val crossword = getLast()
        if (crossword != null) {
            crossword.words = MainApplication.injection.database.wordDao().getByCrosswordId(crossword.id).toMutableList()
        }
        return crossword
    }

    /**
     * Words are loaded by a separate query for each crossword that getAll returns.
     */
    fun getAllWithRelated(): List<Crossword> {
        val crosswords = getAll()
        for (crossword in crosswords)  {
            crossword.words = MainApplication.injection.database.wordDao().getByCrosswordId(crossword.id).toMutableList()
        }
        return crosswords
    }

    fun getByIdWithRelated(id: Long): Crossword? {
        val crossword = getById(id)
        if (crossword != null) {
            crossword.words = MainApplication.injection.database.wordDao().getByCrosswordId(crossword.id).toMutableList()
        }
        return crossword
    }

    /**
     * The crossword is saved first, with the date of this save, because each word needs the
     * returned crosswordId. Word ids are written back so that a later save updates rather than
     * inserts.
     */
    open fun saveWithRelated(crossword: Crossword): Long {
        crossword.date = Date()
        val crosswordId = save(crossword)
        // This runs after the crossword save and before the word loop, so the word values it sets
        // are the ones written below.
        crossword.fillWordValuesByCells()
        for (word in crossword.words) {
            word.crosswordId = crosswordId
            word.id = MainApplication.injection.database.wordDao().save(word)
        }
        return crosswordId
    }

    /**
     * Only the words held in crossword.words are deleted, not a query by crossword_id, so that
     * list should be loaded through a WithRelated getter first. The image is deleted before any
     * database row.
     */
    open fun deleteWithRelated(crossword: Crossword) {
        crossword.deleteImage()

        delete(crossword)
        for (word in crossword.words) {
            MainApplication.injection.database.wordDao().delete(word)
        }
    }

    /**
     * Both the crossword row and its word rows stay in place, but each word's value is blanked and
     * the list is written back in one batch update.
     */
    open fun clearWithRelated(crossword: Crossword) {
        for (word in crossword.words) {
            word.value = ""
        }
        MainApplication.injection.database.wordDao().update(crossword.words)
    }

    @Query("SELECT * FROM crosswords WHERE id = :id LIMIT 1")
    abstract fun getById(id: Long): Crossword?

    @Query("SELECT * FROM crosswords ORDER BY date DESC")
    abstract fun getAll(): List<Crossword>

    /**
     * saveWithRelated stamps the current date, so this returns the crossword most recently saved
     * that way.
     */
    @Query("SELECT * FROM crosswords ORDER BY date DESC LIMIT 1")
    abstract fun getLast(): Crossword?

}
