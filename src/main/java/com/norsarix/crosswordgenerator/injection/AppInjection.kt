/*
 * Builds the shared networking, JSON and storage objects and wires them into the dictionaries
 * repository. The OkHttp client, the Moshi instance and the Retrofit built from them stay private,
 * so only the repository sees the resulting DataApi. Properties initialise from top to bottom, so
 * each private builder is ready before the public values that use it.
 */
package com.norsarix.crosswordgenerator.injection

import android.content.Context
import com.squareup.moshi.Moshi
import com.squareup.moshi.adapters.Rfc3339DateJsonAdapter
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import com.norsarix.crosswordgenerator.data.db.AppDatabase
import com.norsarix.crosswordgenerator.data.local.LocalStorage
import com.norsarix.crosswordgenerator.data.remote.api.DataApi
import com.norsarix.crosswordgenerator.data.repositories.DictionariesRepository
import com.norsarix.crosswordgenerator.utils.Logger
import java.util.Date
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

class AppInjection(
    context: Context,
) {

    /**
     * Level NONE logs nothing; because the interceptor is already on the client, raising this
     * level is all it takes to see HTTP traffic.
     */
    private val loggingInterceptor: HttpLoggingInterceptor = HttpLoggingInterceptor().apply {
        level = HttpLoggingInterceptor.Level.NONE
    }

    /**
     * Each timeout is 30 seconds; callTimeout caps the whole call, redirects included, while the
     * other three cap single phases.
     */
    private val okHttpClient: OkHttpClient = OkHttpClient.Builder()
        .addNetworkInterceptor(loggingInterceptor)
        .connectTimeout(30, TimeUnit.SECONDS)
        .callTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .followRedirects(true)
        .followSslRedirects(true)
        .build()

    /**
     * Dates are read and written as RFC 3339 strings, and nullSafe maps a JSON null to a null
     * Date; the reflective Kotlin factory is added last so the explicit Date adapter takes
     * precedence.
     */
    private val moshi = Moshi.Builder()
        .add(Date::class.java, Rfc3339DateJsonAdapter().nullSafe())
        .add(KotlinJsonAdapterFactory())
        .build()

    /**
     * Retrofit requires the base URL to end with a slash, so an overriding value must end with one
     * too.
     */
    private val dataRetrofit: Retrofit = Retrofit.Builder()
        // The system property crosswordgenerator.dataUrl points the app at another data server.
        .baseUrl(System.getProperty("crosswordgenerator.dataUrl") ?: "https://data-host.example/data/crossword-generator/")
        .client(okHttpClient)
        .addConverterFactory(MoshiConverterFactory.create(moshi))
        .build()

    val filesDir: String = context.filesDir.absolutePath

    val localStorage: LocalStorage = LocalStorage(context)

    /**
     * The database is created here, at construction, and this same instance is handed to the
     * repository.
     */
    val database: AppDatabase = AppDatabase.create(context)

    val logger: Logger = Logger()

    val dictionariesRepository: DictionariesRepository = DictionariesRepository(
        dataApi = dataRetrofit.create(DataApi::class.java),
        database = database,
        moshi = moshi,
        filesDir = filesDir,
        logger = logger,
    )
}
