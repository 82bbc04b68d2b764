/*
 * Gives each entity DAO generic insert, update and delete. With REPLACE, an insert whose key
 * conflicts with an existing row replaces that row instead of failing.
 */
package com.norsarix.crosswordgenerator.data.db.dao

import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Update

abstract class BaseDao<in T> {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insert(objList: List<T>): List<Long>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insert(obj: T): Long

    @Update(onConflict = OnConflictStrategy.REPLACE)
    abstract fun update(objList: List<T>): Int

    @Update(onConflict = OnConflictStrategy.REPLACE)
    abstract fun update(obj: T): Int

    @Delete
    abstract fun delete(obj: T)

}
