/*
 * Builds the dictionary list by merging dictionaries stored in Room with a server catalogue cached
 * as JSON under filesDir, then filtering by the current language. loadServerDictionaries refreshes
 * that cached file. loadServerDictionaryWords saves one dictionary together with its words.
 * Failures are logged and swallowed, so callers get empty lists or unchanged state.
 */
package com.norsarix.crosswordgenerator.data.repositories

import androidx.room.withTransaction

import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.norsarix.crosswordgenerator.Constants
import com.norsarix.crosswordgenerator.data.db.AppDatabase
import com.norsarix.crosswordgenerator.data.db.models.Dictionary
import com.norsarix.crosswordgenerator.data.db.models.DictionaryWord
import com.norsarix.crosswordgenerator.data.remote.api.DataApi
import com.norsarix.crosswordgenerator.data.remote.body.DictionaryBody
import com.norsarix.crosswordgenerator.data.remote.body.DictionaryWordBody
import com.norsarix.crosswordgenerator.extensions.filterCurrentLanguage
import com.norsarix.crosswordgenerator.utils.Logger

import java.io.File

class DictionariesRepository(
    private val dataApi: DataApi,
    private val database: AppDatabase,
    private val moshi: Moshi,
    private val filesDir: String,
    private val logger: Logger
) {
    private val dictionariesFilePath = "$filesDir/${Constants.DICTIONARIES_FILE}"

    suspend fun getAllDictionaries(): List<Dictionary> {
        val list = mutableListOf<Dictionary>()

        // Local entries are added first, so a stored copy wins over a server entry with the same
        // id. For example, local [1,2] and server [2,3] give [1,2,3], with 2 taken from the
        // database.
        list.addAll(getDictionaries())

        val serverDicts = getServerDictionaries()
        for (dic in serverDicts) {
            if (!list.any { it.id == dic.id }) {
                list.add(dic)
            }
        }

        return list.filterCurrentLanguage()
    }

    suspend fun getDictionaries(): List<Dictionary> {
        return database.dictionaryDao().getAll()
    }

    suspend fun getServerDictionaries(): List<Dictionary> {
        return try {
            // Throws if the file does not exist yet, for example before the first successful load;
            // the catch turns this into an empty list.
            val json = File(dictionariesFilePath).readText()
            val type = Types.newParameterizedType(
                List::class.java,
                DictionaryBody::class.java
            )
            moshi.adapter<List<DictionaryBody>>(type).fromJson(json)?.map { toDictionary(it) }
                ?: emptyList()
        } catch (e: Exception) {
            logger.e(e)
            emptyList()
        }
    }

    suspend fun loadServerDictionaries() {
        try {
            val list = dataApi.getDictionaries()
            val type = Types.newParameterizedType(
                List::class.java,
                DictionaryBody::class.java
            )
            val json = moshi.adapter<List<DictionaryBody>>(type).toJson(list)

            val file = File(dictionariesFilePath)
            file.writeText(json)
        } catch (e: Exception) {
            logger.e(e)
        }
    }

    suspend fun loadServerDictionaryWords(dictionary: Dictionary) {
        try {
            val list = dataApi.getDictionaryWords(dictionary.sourcePath ?: "")

            // The dictionary row and its words commit together. If either insert throws, neither
            // is kept, and the error is only logged.
            database.withTransaction {
                database.dictionaryDao().insert(dictionary)
                database.dictionaryWordDao().insert(list.map { toDictionaryWord(it, dictionary.id) })
            }
        } catch (e: Exception) {
            logger.e(e)
        }
    }

    /**
     * Missing fields fall back to id 0, language "en", an empty name, version 0 and word count 0.
     * isOnServer marks entries built from the catalogue.
     */
    private fun toDictionary(dictionaryBody: DictionaryBody) =
        Dictionary(
            dictionaryBody.id ?: 0L,
            dictionaryBody.language ?: "en",
            dictionaryBody.name ?: "",
            dictionaryBody.version ?: 0,
            dictionaryBody.wordsCount ?: 0,
            dictionaryBody.url
        ).apply { isOnServer = true }

    private fun toDictionaryWord(dictionaryWordBody: DictionaryWordBody, dicId: Long) =
        DictionaryWord(0L, dicId, dictionaryWordBody.w ?: "", dictionaryWordBody.v ?: "")
}
