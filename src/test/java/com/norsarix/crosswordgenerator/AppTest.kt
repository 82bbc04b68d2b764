package com.norsarix.crosswordgenerator

import android.os.Looper
import com.norsarix.crosswordgenerator.data.db.AppDatabase
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.fail
import com.squareup.picasso.PicassoProvider
import org.junit.Before
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.Executors

/**
 * Runs the real app under Robolectric, with the data-server stand-in (stubs/data-server) served on
 * 127.0.0.1 and the app's data URL setting pointed at it.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    companion object {
        private var server: HttpServer? = null

        @JvmStatic
        @BeforeClass
        fun serveData() {
            if (server == null) {
                val root = File("stubs/data-server")
                server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
                    createContext("/") { exchange ->
                        val file = File(root, exchange.requestURI.path.trimStart('/'))
                        val body = if (file.isFile) file.readBytes() else ByteArray(0)
                        exchange.sendResponseHeaders(if (file.isFile) 200 else 404, if (body.isEmpty()) -1 else body.size.toLong())
                        exchange.responseBody.use { it.write(body) }
                    }
                    start()
                }
            }
            System.setProperty("crosswordgenerator.dataUrl", "http://127.0.0.1:${server!!.address.port}/")
        }
    }

    /** Android creates the manifest's content providers as the app starts; Robolectric only on use. */
    @Before
    fun startProviders() {
        Robolectric.setupContentProvider(PicassoProvider::class.java, "com.norsarix.crosswordgenerator.com.squareup.picasso")
    }

    val db: AppDatabase get() = MainApplication.injection.database

    /** Runs a database call off the main thread, where Room allows it. */
    fun <T> io(block: () -> T): T = Executors.newSingleThreadExecutor().let { executor ->
        try { executor.submit(block).get() } finally { executor.shutdown() }
    }

    /** Lets the app's background jobs and main-thread posts run until the condition holds. */
    fun await(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(20)
        }
        fail("Timed out")
    }

    /** The first open of the database seeds the two dictionaries on another thread. */
    fun awaitSeeded() = await { io { db.dictionaryWordDao().getByDictionaryId(2).isNotEmpty() } }
}
