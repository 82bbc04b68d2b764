/*
 * Tests crossword generation both through GeneratorActivity and by calling Generator directly. The
 * first test picks dictionary 2 and a 10x10 custom size on screen, generates, and checks the saved
 * crossword that opens. The second checks the rules generated words keep: which dictionary words
 * are used, staying inside the grid, letters shared at crossings, no touching neighbours and
 * numbering. It then tries availableVariant on a hand-built grid.
 */
package com.norsarix.crosswordgenerator.ui

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.norsarix.crosswordgenerator.AppTest
import com.norsarix.crosswordgenerator.R
import com.norsarix.crosswordgenerator.data.db.models.Crossword
import com.norsarix.crosswordgenerator.data.db.models.Dictionary
import com.norsarix.crosswordgenerator.data.db.models.DictionaryWord
import com.norsarix.crosswordgenerator.data.db.models.Generator
import com.norsarix.crosswordgenerator.data.db.models.Word
import com.norsarix.crosswordgenerator.ui.screens.crossword.CrosswordActivity
import com.norsarix.crosswordgenerator.ui.screens.generator.GeneratorActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class GeneratorTest : AppTest() {

    @Test
    fun generateOpensSavedCrossword() {
        awaitSeeded()
        // The activity is only created, not started, so the dictionaries have not loaded and a
        // generate tap must not show progress.
        val screen = Robolectric.buildActivity(GeneratorActivity::class.java).create()
        // A tap before the dictionaries are loaded does nothing
        screen.get().findViewById<View>(R.id.btn_generate).performClick()
        assertEquals(View.GONE, screen.get().findViewById<View>(R.id.progress_generate).visibility)
        // The remaining lifecycle steps run here; after that the dictionaries load and dictionary
        // 2's name is shown as selected.
        val a = screen.start().postCreate(null).resume().visible().get()
        val en = io { db.dictionaryDao().getById(2) }!!
        val text = { id: Int -> a.findViewById<TextView>(id).text.toString() }
        await { text(R.id.txt_dictionary) == en.name }
        a.findViewById<View>(R.id.layout_dictionary).performClick()
        await { ShadowDialog.getLatestDialog() != null }
        // Each dictionary entry reads "name (LANGUAGE - word count)", with the language
        // upper-cased, so "en" appears as "EN".
        assertEquals("${en.name} (EN - ${en.wordsCount})", (ShadowDialog.getLatestDialog() as AlertDialog).listView.adapter.getItem(0))
        ShadowDialog.getLatestDialog().dismiss()
        // The default size is Normal, 15x15, and the custom size fields stay hidden.
        assertEquals("Normal (15x15)", text(R.id.txt_size))
        assertEquals(View.GONE, a.findViewById<View>(R.id.layout_custom_size).visibility)
        a.findViewById<View>(R.id.layout_size).performClick()
        await { (ShadowDialog.getLatestDialog() as AlertDialog).listView?.adapter?.count == 5 }
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 4, 0)
        await { a.findViewById<View>(R.id.layout_custom_size).visibility == View.VISIBLE }
        assertEquals("10x10", text(R.id.txt_custom_size))

        a.findViewById<View>(R.id.btn_generate).performClick()
        // Generation runs in the background and then starts CrosswordActivity with the saved
        // crossword's id.
        await { shadowOf(a).peekNextStartedActivity() != null }
        val next = shadowOf(a).nextStartedActivity
        assertEquals(CrosswordActivity::class.java.name, next.component?.className)
        val c = io { db.crosswordDao().getByIdWithRelated(next.getLongExtra("id", 0)) }!!
        val words = io { db.dictionaryWordDao().getByDictionaryId(2) }.map { it.word }
        assertEquals(10, c.width)
        // The width 10 comes from the custom size; more than three words are placed, and every one
        // comes from dictionary 2.
        assertTrue(c.words.size > 3 && c.words.all { it.word in words })
    }

    @Test
    fun generatorKeepsPlacementAndNumberingRules() {
        awaitSeeded()
        // Only active words of 3 to 10 letters, each once
        val small = io {
            val id = db.dictionaryDao().save(Dictionary(language = "en", name = "T"))
            db.dictionaryWordDao().insert(listOf("CAT", "TEA", "DOG", "ABCDEFGHIJK").map {
                DictionaryWord(dictionaryId = id, word = it, value = it, active = it != "DOG") })
            Generator(15, 15, db.dictionaryDao().getById(id)!!).execute()
        }
        assertEquals(listOf("CAT", "TEA"), small.words.map { it.word }.sorted())

        // A generated word's question must equal the dictionary entry's value for that word.
        val questions = io { db.dictionaryWordDao().getByDictionaryId(2) }.associate { it.word to it.value }
        val c = io { Generator(15, 15, db.dictionaryDao().getById(2)!!).execute() }
        assertEquals(c.words.size, c.words.map { it.word }.toSet().size)
        // cover maps each grid cell (x, y) to the words that pass through it.
        val cover = HashMap<Pair<Int, Int>, MutableList<Word>>()
        c.words.forEach { w ->
            assertEquals(questions[w.word], w.question)
            w.word.indices.forEach { i ->
                val k = if (w.vertical) w.x to w.y + i else w.x + i to w.y
                assertTrue(k.first in 0..14 && k.second in 0..14)
                cover.getOrPut(k) { mutableListOf() }.add(w)
            }
        }
        cover.forEach { (k, ws) ->
            // At most one word each way; crossing words share the letter
            assertEquals(ws.size, ws.map { it.vertical }.toSet().size)
            // One of the two terms is always zero, because a word moves along one axis only. For
            // example, an across word at x=3 covering (5,7) gives index 2.
            assertEquals(1, ws.map { it.word[k.first - it.x + k.second - it.y] }.toSet().size)
            // Neighbouring letters belong to one word: no side by side, no end to end
            listOf(k.first + 1 to k.second, k.first to k.second + 1).forEach { n ->
                cover[n]?.let { assertTrue(it.any { w -> w in ws }) }
            }
        }
        // A grid 3 wide and 12 high keeps its words inside it
        io { Generator(3, 12, db.dictionaryDao().getById(2)!!).execute() }.words.forEach {
            // A word must fit inside 3 columns and 12 rows, so an across word here has at most 3
            // letters.
            assertTrue(if (it.vertical) it.x < 3 && it.y + it.word.length <= 12 else it.x + it.word.length <= 3 && it.y < 12)
        }
        c.fillCellsByWords()
        // Each word's first cell carries its number; getCell takes the row y first, then the
        // column x.
        c.words.forEach { assertTrue(it.number > 0 && c.getCell(it.y, it.x)!!.number == it.number) }
        val across = c.words.filter { !it.vertical }
        // Across words are numbered 1, 2, … in list order, and down words that start on no across
        // word's first cell are numbered 1 upward as well.
        assertEquals((1..across.size).toList(), across.map { it.number })
        val down = c.words.filter { it.vertical && across.none { h -> h.x == it.x && h.y == it.y } }
        assertEquals((1..down.size).toList(), down.map { it.number })

        // THE runs across row 1, EAR runs down column 2 through THE's E, ASH runs across row 2
        // from EAR's A, and CAR runs across row 3 ending on EAR's R.
        val grid = Crossword(width = 8, height = 8, words = mutableListOf(
            Word(word = "EAR", x = 2, y = 1, vertical = true), Word(word = "THE", x = 0, y = 1),
            Word(word = "ASH", x = 2, y = 2), Word(word = "CAR", x = 0, y = 3)))
        grid.fillCellsByWords()
        with(Generator(8, 8, Dictionary())) {
            // HAT crosses ASH on its H at (4,2) and touches no other letter.
            assertTrue(grid.availableVariant(Word(word = "HAT", x = 4, y = 2, vertical = true)))
            // BEAR runs down the same column over EAR's cells, going the same way.
            assertFalse(grid.availableVariant(Word(word = "BEAR", x = 2, y = 0, vertical = true)))
            // SEA would start directly under EAR's last letter, end to end with it.
            assertFalse(grid.availableVariant(Word(word = "SEA", x = 2, y = 4, vertical = true)))
            // OAK's O would sit just below ASH's H, with no word joining the two.
            assertFalse(grid.availableVariant(Word(word = "OAK", x = 4, y = 3)))
        }
    }
}
