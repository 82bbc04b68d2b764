package com.norsarix.crosswordgenerator.ui

import android.content.Intent
import android.widget.TextView
import com.norsarix.crosswordgenerator.AppTest
import com.norsarix.crosswordgenerator.MainApplication
import com.norsarix.crosswordgenerator.R
import com.norsarix.crosswordgenerator.ui.screens.main.MainActivity
import com.norsarix.crosswordgenerator.ui.screens.splash.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File

class MainTest : AppTest() {

    @Test
    fun startOpensMainScreen() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        await { shadowOf(splash).peekNextStartedActivity() != null }
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component?.className)
        assertTrue(splash.isFinishing)
        assertTrue(File(MainApplication.injection.filesDir, "dictionaries.json").readText().contains("animals.json"))
        awaitSeeded()
        assertEquals(listOf("ru", "en"), io { db.dictionaryDao().getAll().map { it.language } })

        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        await { main.findViewById<TextView>(R.id.txt_badge) != null }
        assertEquals("10", main.findViewById<TextView>(R.id.txt_badge)!!.text.toString())
    }
}
