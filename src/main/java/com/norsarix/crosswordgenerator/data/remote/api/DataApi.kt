/*
 * Retrofit endpoints for the remote word data. One call fetches the dictionary catalogue; the
 * other fetches a word list by file name, resolved against BASE_URL.
 */
package com.norsarix.crosswordgenerator.data.remote.api

import com.norsarix.crosswordgenerator.data.remote.body.DictionaryBody
import com.norsarix.crosswordgenerator.data.remote.body.DictionaryWordBody

import retrofit2.http.GET
import retrofit2.http.Path

interface DataApi {
    @GET("dictionaries.json")
    suspend fun getDictionaries(): List<DictionaryBody>

    /**
     * The repository passes a Dictionary's sourcePath here.
     */
    @GET("{filename}")
    suspend fun getDictionaryWords(@Path("filename") filename: String): List<DictionaryWordBody>

    companion object {
        const val BASE_URL = "https://word-data.example/data/generator/"
    }
}
