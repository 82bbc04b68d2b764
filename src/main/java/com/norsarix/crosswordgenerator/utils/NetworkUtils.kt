/*
 * Builds and runs HTTP requests through OkHttp. getClient makes a new client on every call, with
 * body logging off and redirects followed. getDataResponse turns a URL, method, header map and
 * optional body into a Request and runs it synchronously.
 */
package com.norsarix.crosswordgenerator.utils

import okhttp3.Headers.Companion.toHeaders
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.internal.http.HttpMethod
import okhttp3.logging.HttpLoggingInterceptor

object NetworkUtils {
    fun getClient(): OkHttpClient {
        return OkHttpClient.Builder()
                .addInterceptor(HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.NONE))
                .followRedirects(true)
                .followSslRedirects(true)
                .build()
    }

    /**
     * When no client is passed, the default argument builds a fresh one for this single call.
     */
    fun getDataResponse(url: String, method: String = "GET", headers: Map<String, String> = mapOf(), body: String? = null, okHttpClient: OkHttpClient = getClient()): Response {
        // GET-like methods must have a null body. Methods that need one, such as POST, get an
        // empty body when none is given.
        val requestBody = if (!HttpMethod.requiresRequestBody(method)) {
            null
        } else {
            body?.toRequestBody() ?: "".toRequestBody()
        }

        val request = Request.Builder()
                .url(url)
                .method(method, requestBody)
                .headers(headers.toHeaders())
                .build()

        // execute() blocks the calling thread; the caller owns the Response and must close it.
        return okHttpClient.newCall(request).execute()
    }
}
