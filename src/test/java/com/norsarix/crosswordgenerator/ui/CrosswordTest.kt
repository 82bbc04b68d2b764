/*
 * Drives CrosswordActivity on a saved three-word crossword. It checks numbering, the question list
 * and its navigation, typing letters, the hint dialog and its cost, and what is stored and
 * restored when the screen goes away. open saves the crossword through the DAO and waits until the
 * title shows its id, which marks the load as done. Cells are found by their x-y tag and each
 * holds an EditText. Hint counts and the scale are read from localStorage.
 */
package com.norsarix.crosswordgenerator.ui

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.airbnb.lottie.LottieAnimationView
import com.norsarix.crosswordgenerator.AppTest
import com.norsarix.crosswordgenerator.MainApplication
import com.norsarix.crosswordgenerator.R
import com.norsarix.crosswordgenerator.data.db.models.Crossword
import com.norsarix.crosswordgenerator.data.db.models.Word
import com.norsarix.crosswordgenerator.ui.screens.crossword.CrosswordActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

class CrosswordTest : AppTest() {

    private val storage get() = MainApplication.injection.localStorage

    /** CAT across, TEA down from its T, PAN across through TEA's A. */
    private fun open(): ActivityController<CrosswordActivity> {
        val c = Crossword(width = 5, height = 5, words = mutableListOf(
            Word(word = "CAT", question = "Pet", x = 0, y = 0),
            Word(word = "TEA", question = "Drink", x = 2, y = 0, vertical = true),
            Word(word = "PAN", question = "Pot", x = 1, y = 2)))
        c.fillWordNumbers()
        c.fillCellsByWords()
        val id = io { db.crosswordDao().saveWithRelated(c) }
        return Robolectric.buildActivity(CrosswordActivity::class.java, Intent().putExtra("id", id)).setup()
            .also { await { it.get().title == "Crossword #$id" } }
    }

    private fun Activity.cell(tag: String): EditText = window.decorView.findViewWithTag<View>(tag).findViewById(R.id.txt_letter)
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun solvingRewardsOnce() {
        val a = open().get()
        // The id is read back from the title; for example, "Crossword #7" gives 7.
        val id = a.title.split("#")[1].toLong()
        // A word's first cell shows its number, and across and down are counted separately: TEA is
        // down 1 at (2,0), and PAN is across 2 at (1,2).
        assertEquals("1", (a.cell("x2-y0").parent as View).findViewById<TextView>(R.id.txt_number).text)
        assertEquals("2", (a.cell("x1-y2").parent as View).findViewById<TextView>(R.id.txt_number).text)
        val questions = a.findViewById<ViewGroup>(R.id.layout_questions)
        assertEquals(listOf("Across", "1. Pet", "2. Pot", "Down", "1. Drink"),
            (0 until questions.childCount).map { (questions.getChildAt(it) as TextView).text.toString() })
        // The current question reads the number, a direction mark ("-" across, "|" down) and the
        // clue. The screen starts on the first across word.
        assertEquals("1. (-) Pet", a.text(R.id.txt_current_question))
        a.findViewById<View>(R.id.img_next).performClick()
        assertEquals("2. (-) Pot", a.text(R.id.txt_current_question))
        a.findViewById<View>(R.id.img_prev).performClick()
        assertEquals("1. (-) Pet", a.text(R.id.txt_current_question))
        // Child 4 is "1. Drink" under "Down", so tapping it selects TEA.
        questions.getChildAt(4).performClick()
        assertEquals("1. (|) Drink", a.text(R.id.txt_current_question))
        // The questions button hides while the sheet is open and shows again once it is closed
        val openQuestions = a.findViewById<View>(R.id.img_open_questions)
        // Each click toggles the sheet. Two seconds of main-looper time let it finish moving
        // before the button's visibility is read.
        listOf(View.INVISIBLE, View.VISIBLE).forEach {
            openQuestions.performClick()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
            assertEquals(it, openQuestions.visibility)
        }

        val hints = storage.hintsCount
        // Typing "xc" leaves only "C": the cell keeps the last character typed, in upper case.
        a.cell("x0-y0").setText("xc")
        assertEquals("C", a.cell("x0-y0").text.toString())
        listOf("x1-y0" to "a", "x2-y0" to "t", "x2-y1" to "e", "x2-y2" to "a", "x1-y2" to "p").forEach { (t, l) -> a.cell(t).setText(l) }
        // Every cell except the N of PAN is now filled, and no hints have been earned yet.
        assertEquals(hints, storage.hintsCount)
        a.findViewById<View>(R.id.img_prev).performClick()
        // x2-y1 lies only in TEA, which is fully and correctly typed by now, and its cell
        // background is light green.
        assertEquals(a.getColor(R.color.light_green), ((a.cell("x2-y1").parent as View).background as ColorDrawable).color)
        val animation = a.findViewById<LottieAnimationView>(R.id.animation_finish)
        // The last letter is typed only once the finish animation has its composition.
        await { animation.composition != null }
        a.cell("x3-y2").setText("n")
        // The final letter completes all three words and adds five hints.
        assertEquals(hints + 5, storage.hintsCount)
        animation.drawable.setVisible(true, false) // a shown screen's drawable is visible: a play waits for that
        assertTrue(animation.isAnimating)
        // The crossword's filled flag is written in the background; the test waits for it before
        // typing again.
        await { io { db.crosswordDao().getById(id)!!.filled } }
        // Clearing and retyping the last letter solves the crossword again, but the count stays at
        // hints + 5, so the reward is given once.
        a.cell("x3-y2").setText("x")
        a.cell("x3-y2").setText("n")
        assertEquals(hints + 5, storage.hintsCount)
    }

    /**
     * Opens the hint dialog through the badge's parent view, taps the chosen option and waits
     * until the dialog fragment is removed.
     */
    private fun hint(a: CrosswordActivity, layout: Int) {
        (a.findViewById<View>(R.id.txt_badge).parent as View).performClick()
        val dialog = { a.supportFragmentManager.findFragmentByTag("select_item") as DialogFragment? }
        await { dialog()?.dialog?.isShowing == true }
        dialog()!!.dialog!!.findViewById<View>(layout).performClick()
        await { dialog() == null }
    }

    @Test
    fun hintsCostAndProgressIsKept() {
        // Six hints pay for one cell (badge 6 to 5) and then one word (5 to 0).
        storage.hintsCount = 6
        val c = open()
        val a = c.get()
        val tap = { tag: String -> a.cell(tag).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0f, 0f, 0)) }
        // The first tap on x2-y2, a cell shared by PAN and TEA, selects PAN; a second tap on the
        // same cell switches to TEA.
        tap("x2-y2")
        assertEquals("2. (-) Pot", a.text(R.id.txt_current_question))
        tap("x2-y2")
        assertEquals("1. (|) Drink", a.text(R.id.txt_current_question))
        hint(a, R.id.layout_show_cell)
        assertEquals("A", a.cell("x2-y2").text.toString())
        await { a.text(R.id.txt_badge) == "5" }
        hint(a, R.id.layout_show_word)
        // The word hint fills the rest of the selected TEA: its T and its E.
        assertEquals("T E", a.cell("x2-y0").text.toString() + " " + a.cell("x2-y1").text)
        await { a.text(R.id.txt_badge) == "0" }
        // With no hints left, the cell hint is refused with a toast.
        hint(a, R.id.layout_show_cell)
        assertEquals("Not enough hints", ShadowToast.getTextOfLatestToast())
        // Four is fewer than the word hint's cost of five, so it is refused as well: nothing is
        // spent, and this is the second toast.
        storage.hintsCount = 4
        hint(a, R.id.layout_show_word)
        assertEquals(listOf(4, 2), listOf(storage.hintsCount, ShadowToast.shownToastCount()))
        a.cell("x0-y0").setText("c")

        shadowOf(a).clickMenuItem(R.id.action_zoom_in)
        shadowOf(a).clickMenuItem(R.id.action_zoom_in)
        shadowOf(a).clickMenuItem(R.id.action_zoom_out)
        // The scale is kept in localStorage, and the restored screen below sizes its cells from
        // it.
        assertEquals(1.5f, storage.scale)
        // Empty cells are stored as spaces. CAT has C and its T (shared with TEA), PAN only its
        // shared A, and TEA every letter.
        await { io { db.wordDao().getAll().map { it.value } } == listOf("C T", " A ", "TEA") }
        // After pause, stop and destroy, the crossword's image file exists and is not empty.
        c.pause().stop().destroy()
        val id = a.title.split("#")[1]
        assertTrue(File(MainApplication.injection.filesDir, "images/$id.jpg").length() > 0)
        // Built with no id extra, the new screen still opens this crossword and restores its
        // letters.
        val b = Robolectric.buildActivity(CrosswordActivity::class.java).setup().get()
        await { b.title == "Crossword #$id" }
        assertEquals("CTE", listOf("x0-y0", "x2-y0", "x2-y1").joinToString("") { b.cell(it).text })
        // The cell width is the cell-height dimension times the stored scale, minus 2; for
        // example, 40 px gives 60 − 2 = 58.
        val size = (b.resources.getDimensionPixelSize(R.dimen.height_cell) * 1.5f).toInt() - 2
        assertEquals(size, (b.cell("x0-y0").parent as View).layoutParams.width)
    }
}
