/*
 * Drives the launch and home screen under Robolectric. The splash screen must hand off to
 * MainActivity once the bundled dictionaries are in place. The other tests build MainActivity
 * directly and check where its buttons and drawer items lead, how the daily hint reward grows, and
 * the two-press exit. Started screens are only recorded as intents, which opened() pops one at a
 * time, so each click's intent is read before the next click.
 */
package com.norsarix.crosswordgenerator.ui

import android.os.SystemClock
import android.view.View
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.DialogFragment
import com.google.android.material.navigation.NavigationView
import com.norsarix.crosswordgenerator.AppTest
import com.norsarix.crosswordgenerator.MainApplication
import com.norsarix.crosswordgenerator.R
import com.norsarix.crosswordgenerator.ui.screens.crosswords.CrosswordsActivity
import com.norsarix.crosswordgenerator.ui.screens.dictionaries.DictionariesActivity
import com.norsarix.crosswordgenerator.ui.screens.generator.GeneratorActivity
import com.norsarix.crosswordgenerator.ui.screens.main.MainActivity
import com.norsarix.crosswordgenerator.ui.screens.splash.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

class MainTest : AppTest() {

    @Test
    fun startOpensMainScreen() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Starting the next screen can come after setup returns, so the test waits.
        // peekNextStartedActivity leaves the intent queued, and nextStartedActivity then removes
        // it.
        await { shadowOf(splash).peekNextStartedActivity() != null }
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component?.className)
        assertTrue(splash.isFinishing)
        // Only the mention of animals.json in the written list is checked, not the rest of the
        // file.
        assertTrue(File(MainApplication.injection.filesDir, "dictionaries.json").readText().contains("animals.json"))
        awaitSeeded()
        // The list is compared as is, so the stored dictionaries must come back in the order ru,
        // then en.
        assertEquals(listOf("ru", "en"), io { db.dictionaryDao().getAll().map { it.language } })

        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        await { main.findViewById<TextView>(R.id.txt_badge) != null }
        // The badge shows a starting count of 10, the same value dailyRewardOncePerDay reads from
        // localStorage.
        assertEquals("10", main.findViewById<TextView>(R.id.txt_badge)!!.text.toString())
    }

    /**
     * Returns the class name of the screen the click started. Callers use it only for clicks
     * expected to start one; nav_home is checked separately.
     */
    private fun opened(main: MainActivity, click: () -> Unit): String? {
        click()
        await { shadowOf(main).peekNextStartedActivity() != null }
        return shadowOf(main).nextStartedActivity?.component?.className
    }

    @Test
    fun buttonsAndDrawerOpenScreens() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Each helper returns a lambda so opened() runs the click itself. The trailing Unit makes
        // the lambda fit () -> Unit.
        val button = { id: Int -> { main.findViewById<View>(id)!!.performClick(); Unit } }
        assertEquals(GeneratorActivity::class.java.name, opened(main, button(R.id.btn_last)))
        assertEquals(GeneratorActivity::class.java.name, opened(main, button(R.id.btn_new)))
        assertEquals(CrosswordsActivity::class.java.name, opened(main, button(R.id.btn_crosswords)))
        assertEquals(DictionariesActivity::class.java.name, opened(main, button(R.id.txt_dictionaries)))

        val menu = main.findViewById<NavigationView>(R.id.nav_view)!!.menu
        // Menu items go straight to onNavigationItemSelected, so the drawer's own views and
        // animation play no part.
        val item = { id: Int -> { main.onNavigationItemSelected(menu.findItem(id)); Unit } }
        assertEquals(DictionariesActivity::class.java.name, opened(main, item(R.id.nav_dictionaries)))
        assertEquals(GeneratorActivity::class.java.name, opened(main, item(R.id.nav_last_crossword)))
        item(R.id.nav_home)()
        await { true }
        // nav_home must start no screen, so the queue is empty here.
        assertNull(shadowOf(main).nextStartedActivity)

        (main.findViewById<View>(R.id.txt_badge)!!.parent as View).performClick()
        await { main.supportFragmentManager.findFragmentByTag("select_item") != null }
        val hints = (main.supportFragmentManager.findFragmentByTag("select_item") as DialogFragment).dialog!!
        assertEquals(View.VISIBLE, hints.findViewById<View>(R.id.layout_show_ads)!!.visibility)
        assertEquals(View.GONE, hints.findViewById<View>(R.id.layout_show_cell)!!.visibility)
    }

    @Test
    fun dailyRewardOncePerDay() {
        val storage = MainApplication.injection.localStorage
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // After setup's resume the count is 10, and an immediate second resume leaves it at 10, so
        // the reward is not given twice within a day.
        assertEquals(10, storage.hintsCount)
        controller.pause().resume()
        assertEquals(10, storage.hintsCount)

        // 86400001 ms is one day plus one millisecond, so the next resume finds a full day passed
        // and adds 5, giving 15.
        storage.dailyRewardTime = SystemClock.elapsedRealtime() - 86400001L
        controller.pause().resume()
        assertEquals(15, storage.hintsCount)
        // A stored time ahead of the clock also counts as due (15 to 20), as a value saved before
        // elapsedRealtime restarts would be.
        storage.dailyRewardTime = SystemClock.elapsedRealtime() + 1000L
        controller.pause().resume()
        assertEquals(20, storage.hintsCount)
    }

    @Test
    fun backTwiceLeaves() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val drawer = main.findViewById<DrawerLayout>(R.id.drawer_layout)!!
        drawer.openDrawer(GravityCompat.START, false)
        // With the drawer open, back shows no exit toast.
        main.onBackPressed()
        assertNull(ShadowToast.getTextOfLatestToast())
        // Passing false skips the animation, so the drawer is closed before the next back press.
        drawer.closeDrawer(GravityCompat.START, false)
        main.onBackPressed()
        // The first press with the drawer closed only shows message_exit, and the second finishes
        // the activity.
        assertEquals(main.getString(R.string.message_exit), ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }
}
