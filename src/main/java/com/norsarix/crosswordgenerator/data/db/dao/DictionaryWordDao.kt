/*
 * Serves dictionary entries: lookups, pattern and length filters, and random picks of active
 * words. The WithRelated methods change the owning dictionary's wordsCount by one in the same
 * transaction as the insert or delete. The plain insert and delete inherited from BaseDao leave
 * that count untouched.
 */
package com.norsarix.crosswordgenerator.data.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Transaction

import com.norsarix.crosswordgenerator.MainApplication
import com.norsarix.crosswordgenerator.data.db.models.DictionaryWord
import com.norsarix.crosswordgenerator.data.db.models.SimpleWord

@Dao
abstract class DictionaryWordDao : BaseDao<DictionaryWord>() {

    fun save(obj: DictionaryWord): Long {
        if (obj.id == 0L) {
            return insert(obj)
        } else {
            update(obj)
            return obj.id
        }
    }

    @Query("SELECT * FROM `dictionary_words`")
    abstract fun getAll(): List<DictionaryWord>

    @Query("SELECT * FROM `dictionary_words` WHERE `id` = :id")
    abstract fun getById(id: Long): DictionaryWord?

    @Query("SELECT * FROM `dictionary_words` WHERE `dictionary_id` = :dictionaryId")
    abstract fun getByDictionaryId(dictionaryId: Long): List<DictionaryWord>

    /**
     * filter is used as a LIKE pattern, so the caller supplies the % or _ wildcards. SQLite's LIKE
     * ignores case for ASCII letters.
     */
    @Query("SELECT * FROM `dictionary_words` WHERE `dictionary_id` = :dictionaryId AND `word` LIKE :filter")
    abstract fun getByDictionaryIdAndFilter(dictionaryId: Long, filter: String): List<DictionaryWord>

    /**
     * This query spans all dictionaries and includes inactive words.
     */
    @Query("SELECT * FROM `dictionary_words` WHERE length(`word`) <= :maxLength")
    abstract fun getAll(maxLength: Int): List<DictionaryWord>

    @Query("SELECT `id`, `word` FROM `dictionary_words` WHERE `dictionary_id` = :dictionaryId AND `active` = 1")
    abstract fun getAllSimple(dictionaryId: Long): List<SimpleWord>

    /**
     * BETWEEN is inclusive: minLength 3 and maxLength 5 return active words of 3, 4 or 5
     * characters.
     */
    @Query("SELECT `id`, `word` FROM `dictionary_words` WHERE `dictionary_id` = :dictionaryId AND `active` = 1 AND length(`word`) BETWEEN :minLength AND :maxLength")
    abstract fun getAllSimple(dictionaryId: Long, minLength: Int, maxLength: Int): List<SimpleWord>

    /**
     * pattern is a case-sensitive GLOB, where ? matches one character and * matches any run. For
     * pattern C?T with maxLength 3, CAT matches. The rows are shuffled and Room returns the first
     * one, or null when nothing matches.
     */
    @Query("SELECT * FROM `dictionary_words` WHERE `dictionary_id` = :dictionaryId AND `active` = 1 AND `word` GLOB :pattern AND length(word) = :maxLength ORDER BY RANDOM()")
    abstract fun getRandomWord(dictionaryId: Long, pattern: String, maxLength: Int): DictionaryWord?

    @Query("DELETE FROM `dictionary_words` WHERE `dictionary_id` = :id")
    abstract fun deleteByDictionaryId(id: Long)

    @Transaction
    open fun deleteWithRelated(word: DictionaryWord) {

        // A null dictionaryId is looked up as id 0. When no dictionary is found, the count step is
        // skipped, but the word is still deleted.
        val dictionary = MainApplication.injection.database.dictionaryDao().getById(word.dictionaryId ?: 0)
        dictionary?.let {
            it.wordsCount -= 1
            MainApplication.injection.database.dictionaryDao().update(it)
        }

        delete(word)
    }

    /**
     * The dictionary's wordsCount is raised by 1 and then the word is inserted, both inside one
     * transaction. The new row id is returned.
     */
    @Transaction
    open fun insertWithRelated(word: DictionaryWord): Long {

        val dictionary = MainApplication.injection.database.dictionaryDao().getById(word.dictionaryId ?: 0)
        dictionary?.let {
            it.wordsCount += 1
            MainApplication.injection.database.dictionaryDao().update(it)
        }

        return insert(word)
    }
}
