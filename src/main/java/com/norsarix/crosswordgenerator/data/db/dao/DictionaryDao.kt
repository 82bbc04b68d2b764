/*
 * Gives dictionaries an id-based save and lookups, plus a delete that also removes the
 * dictionary's words.
 */
package com.norsarix.crosswordgenerator.data.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Transaction

import com.norsarix.crosswordgenerator.MainApplication
import com.norsarix.crosswordgenerator.data.db.models.Dictionary

@Dao
abstract class DictionaryDao : BaseDao<Dictionary>() {

    fun save(obj: Dictionary): Long {
        if (obj.id == 0L) {
            return insert(obj)
        } else {
            update(obj)
            return obj.id
        }
    }

    @Transaction
    open fun deleteWithRelated(dictionary: Dictionary) {
        delete(dictionary)
        MainApplication.injection.database.dictionaryWordDao().deleteByDictionaryId(dictionary.id)
    }

    @Query("SELECT * FROM `dictionaries` WHERE `id` = :id")
    abstract fun getById(id: Long): Dictionary?

    @Query("SELECT * FROM `dictionaries`")
    abstract fun getAll(): List<Dictionary>

}
