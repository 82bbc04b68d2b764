/*
 * Tests the word list of one dictionary. words() stores dictionary 5 with the given words, each
 * with the clue "<word> clue", and opens DictionaryWordsActivity with id 5. Tests then search
 * through the toolbar SearchView and add, edit and delete through the add button, dialogs and row
 * menu. stored() reads back wordsCount beside the actual rows, so each change can be checked to
 * keep the two equal.
 */
package com.norsarix.crosswordgenerator.ui.dictionaries

import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog.BUTTON_NEGATIVE
import androidx.appcompat.app.AlertDialog.BUTTON_POSITIVE
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.norsarix.crosswordgenerator.AppTest
import com.norsarix.crosswordgenerator.R
import com.norsarix.crosswordgenerator.data.db.models.Dictionary
import com.norsarix.crosswordgenerator.data.db.models.DictionaryWord
import com.norsarix.crosswordgenerator.ui.screens.dictionary_words.DictionaryWordsActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment

class DictionaryWordsTest : AppTest() {

    private fun words(vararg w: String): Pair<DictionaryWordsActivity, RecyclerView> {
        awaitSeeded()
        io {
            // wordsCount is set to the number of words, so the count and the rows agree from the
            // start.
            db.dictionaryDao().insert(Dictionary(5, "en", "Mine", 0, w.size))
            db.dictionaryWordDao().insert(w.map { DictionaryWord(0, 5, it, "$it clue") })
        }
        val c = DictionaryWordsActivity::class.java
        val a = open(c, Intent(RuntimeEnvironment.getApplication(), c).putExtra("id", 5L))
        return a to a.findViewById(R.id.rv_dictionary_words)
    }

    /**
     * Pairs the stored count with "word=value" strings in DAO order.
     */
    private fun stored() = io { db.dictionaryDao().getById(5)!!.wordsCount to db.dictionaryWordDao().getByDictionaryId(5).map { it.word + "=" + it.value } }

    @Test
    fun listsAndSearchesWords() {
        val (a, rv) = words("CAT", "COW", "DOG")
        await { rv.names() == listOf("CAT", "COW", "DOG") }
        assertEquals("COW clue", rv.row("COW").text(R.id.txt_description))
        // The title shows the number of listed words in parentheses.
        assertEquals("Words (3)", a.title)
        val search = a.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_search).actionView as SearchView
        // The % acts as a wildcard: C% keeps CAT and COW, drops DOG, and the title count follows.
        search.setQuery("C%", false)
        await { rv.names() == listOf("CAT", "COW") }
        assertEquals("Words (2)", a.title)
        // An empty query brings all three words back.
        search.setQuery("", false)
        await { rv.names().size == 3 }
    }

    private fun shownWord() = dialog().run { listOf(R.id.edit_name, R.id.edit_value).map { findViewById<EditText>(it)!!.text.toString() } }

    @Test
    fun addsEditsAndDeletesWordsKeepingCount() {
        val (a, rv) = words()
        // With no words the empty layout shows, and the title has no count.
        await { a.findViewById<View>(R.id.layout_empty).isShown }
        assertEquals("Words", a.title)
        val fab = a.findViewById<View>(R.id.fab_add)
        fab.performClick()
        // Of a cancelled entry, a blank word and a valid one, only the last is saved. The word is
        // upper-cased and the clue keeps its case.
        answer(BUTTON_NEGATIVE, "cat", "pet")
        fab.performClick()
        // A word of only a space is rejected even though a value is given.
        answer(BUTTON_POSITIVE, " ", "blank")
        fab.performClick()
        answer(BUTTON_POSITIVE, "cat", "a pet")
        await { rv.names() == listOf("CAT") }
        assertEquals("Words (1)", a.title)
        assertEquals(1 to listOf("CAT=a pet"), stored())

        // Tapping a row opens the edit dialog filled with the word and clue. Saving replaces the
        // word in place, and the count stays 1.
        rv.row("CAT").performClick()
        assertEquals(listOf("CAT", "a pet"), shownWord())
        answer(BUTTON_POSITIVE, "cow", "moos")
        await { rv.names() == listOf("COW") }
        assertEquals(1 to listOf("COW=moos"), stored())
        rv.row("COW").performClick()
        assertEquals(listOf("COW", "moos"), shownWord())
        // Cancelling the edit dialog changes nothing.
        answer(BUTTON_NEGATIVE)

        // Row menu index 0 deletes after confirmation, so the count falls to 0 and the title goes
        // back to plain Words.
        menu(rv.row("COW"), 0)
        dialog().getButton(BUTTON_POSITIVE).performClick()
        await { a.findViewById<View>(R.id.layout_empty).isShown }
        assertEquals(0 to listOf<String>(), stored())
        assertEquals("Words", a.title)
    }
}
