/*
 * Tests the dictionary list screen and the dictionary repository, and holds view and dialog
 * helpers that the other tests in this package reuse. list() seeds the database, loads the server
 * dictionary list through the repository and opens DictionariesActivity. Tests then drive rows,
 * the add button, popup menus and AlertDialogs, and compare what the RecyclerView shows with what
 * the DAOs hold. Rows are found by their txt_name text, so names within a test must be unique.
 */
package com.norsarix.crosswordgenerator.ui.dictionaries

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.norsarix.crosswordgenerator.AppTest
import com.norsarix.crosswordgenerator.MainApplication
import com.norsarix.crosswordgenerator.R
import com.norsarix.crosswordgenerator.data.db.models.Dictionary
import com.norsarix.crosswordgenerator.data.db.models.DictionaryWord
import com.norsarix.crosswordgenerator.ui.screens.dictionaries.DictionariesActivity
import com.norsarix.crosswordgenerator.ui.screens.dictionary_words.DictionaryWordsActivity
import com.norsarix.crosswordgenerator.ui.screens.import_dictionary.ImportDictionaryActivity
import kotlinx.coroutines.runBlocking
import java.io.File
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * Builds the activity, runs it through setup and returns it. A null intent leaves Robolectric to
 * make a default one for the class.
 */
internal fun <T : Activity> open(c: Class<T>, i: Intent? = null): T = Robolectric.buildActivity(c, i).setup().get()

/**
 * Lists only the child views currently laid out, not every adapter item.
 */
internal fun RecyclerView.rows() = (0 until childCount).map { getChildAt(it) }
internal fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
internal fun RecyclerView.names() = rows().map { it.text(R.id.txt_name) }
/**
 * first throws when no row has the name, which fails the test at once.
 */
internal fun RecyclerView.row(name: String) = rows().first { it.text(R.id.txt_name) == name }
internal fun View.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

internal fun AppTest.dialog(): AlertDialog {
    // Waits until the latest dialog is showing. The cast fails if that dialog is not an
    // AlertDialog.
    await { ShadowDialog.getLatestDialog()?.isShowing == true }
    return ShadowDialog.getLatestDialog() as AlertDialog
}

/** Fills the dialog's fields, then presses the given button. */
internal fun AppTest.answer(button: Int, vararg texts: String) = dialog().run {
    // Texts map by position: the first goes to edit_name and the second to edit_value. A third
    // text would run past the two-id list and throw.
    texts.forEachIndexed { i, t -> findViewById<EditText>(listOf(R.id.edit_name, R.id.edit_value)[i])!!.setText(t) }
    getButton(button).performClick()
}

/** Opens the row's popup menu and picks its item at the index. */
internal fun menu(row: View, index: Int) {
    // Robolectric records the popup opened by img_more. Its content is read as a ListView, and the
    // item at the index is clicked.
    row.findViewById<View>(R.id.img_more).performClick()
    val list = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView as ListView
    list.performItemClick(null, index, 0)
}

class DictionariesTest : AppTest() {

    private fun list(): Pair<DictionariesActivity, RecyclerView> {
        awaitSeeded()
        // The server list is loaded first so that server dictionaries are rows when the screen
        // opens.
        io { runBlocking { MainApplication.injection.dictionariesRepository.loadServerDictionaries() } }
        val a = open(DictionariesActivity::class.java)
        return a to a.findViewById(R.id.rv_dictionaries)
    }

    @Test
    fun downloadsServerDictionary() {
        val (a, rv) = list()
        // Only these two names, in this order, are expected, although seeding stored a ru
        // dictionary as well.
        await { rv.names() == listOf("Oxford English Dictionary", "Animals") }
        val en = rv.row("Oxford English Dictionary")
        // The stored Oxford row shows neither icon, while Animals, not yet downloaded, shows only
        // img_download.
        assertEquals(listOf(false, false, false, true), listOf(en.shown(R.id.img_more), en.shown(R.id.img_download),
            rv.row("Animals").shown(R.id.img_more), rv.row("Animals").shown(R.id.img_download)))
        en.performClick()
        // Clicking the Oxford row starts no screen.
        assertNull(shadowOf(a).nextStartedActivity)

        // After downloading, the row swaps to img_more, its description reports 42 words, and
        // dictionary 3 holds 42 rows.
        rv.row("Animals").findViewById<View>(R.id.img_download).performClick()
        await { rv.row("Animals").shown(R.id.img_more) }
        assertEquals(false, rv.row("Animals").shown(R.id.img_download))
        assertEquals("Language: EN. Words: 42", rv.row("Animals").text(R.id.txt_description))
        assertEquals(42, io { db.dictionaryWordDao().getByDictionaryId(3).size })
        rv.row("Animals").performClick()
        val next = shadowOf(a).nextStartedActivity
        assertEquals(DictionaryWordsActivity::class.java.name, next.component?.className)
        // The words screen gets the dictionary id under the extra key id.
        assertEquals(3L, next.getLongExtra("id", 0))
    }

    @Test
    fun addsEditsAndDeletesDictionaries() {
        awaitSeeded()
        io {
            // Version 7 and word count 2 let the edit below check that renaming keeps both.
            db.dictionaryDao().insert(Dictionary(5, "en", "Old", 7, 2))
            db.dictionaryWordDao().insert(listOf(DictionaryWord(0, 5, "CAT"), DictionaryWord(0, 5, "DOG")))
        }
        val (a, rv) = list()
        await { rv.names().contains("Old") }
        a.findViewById<View>(R.id.fab_add).performClick()
        // Cancelling with a name typed in must add nothing; the list check below shows Nope was
        // not stored.
        answer(AlertDialog.BUTTON_NEGATIVE, "Nope")
        // On a Russian device the dialog shows RU first, and the dictionary takes that choice
        val locale = Locale.getDefault()
        Locale.setDefault(Locale("ru"))
        a.findViewById<View>(R.id.fab_add).performClick()
        answer(AlertDialog.BUTTON_POSITIVE, "Mine")
        // The default locale is restored at once so later steps and tests keep it.
        Locale.setDefault(locale)
        await { rv.names().contains("Mine") }
        // drop(2) skips the two seeded dictionaries. The rest come in insertion order, Old then
        // Mine, with no Nope.
        assertEquals(listOf("Old" to "en", "Mine" to "ru"), io { db.dictionaryDao().getAll().drop(2).map { it.name to it.language } })

        // Menu index 1 opens the edit dialog, prefilled with the current name.
        menu(rv.row("Old"), 1)
        assertEquals("Old", dialog().findViewById<EditText>(R.id.edit_name)!!.text.toString())
        answer(AlertDialog.BUTTON_POSITIVE, "New")
        await { rv.names().contains("New") }
        val d = io { db.dictionaryDao().getById(5)!! }
        assertEquals(listOf("New", 7, 2), listOf(d.name, d.version, d.wordsCount))

        // Index 0 starts the import screen with the id under dictionaryId, a different key from
        // the words screen's id.
        menu(rv.row("New"), 0)
        val next = shadowOf(a).nextStartedActivity
        assertEquals(ImportDictionaryActivity::class.java.name, next.component?.className)
        assertEquals(5L, next.getLongExtra("dictionaryId", 0))

        // Index 2 asks for confirmation. Confirming removes both the dictionary and its words.
        menu(rv.row("New"), 2)
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        await { !rv.names().contains("New") }
        assertEquals(null to 0, io { db.dictionaryDao().getById(5) to db.dictionaryWordDao().getByDictionaryId(5).size })
    }

    @Test
    fun serverFailuresChangeNothing() {
        awaitSeeded()
        val repository = MainApplication.injection.dictionariesRepository
        val stored = { io { runBlocking { repository.getAllDictionaries().map { it.id } } } }
        // At first only the seeded id 2 comes back from the repository.
        assertEquals(listOf(2L), stored())
        // Overwriting the server list file with invalid JSON must leave the repository's result
        // unchanged.
        File(MainApplication.injection.filesDir, "dictionaries.json").writeText("not json")
        assertEquals(listOf(2L), stored())
        // Loading words from a source path with no file must not store the dictionary.
        io { runBlocking { repository.loadServerDictionaryWords(Dictionary(9, "en", "Gone", sourcePath = "missing.json")) } }
        assertNull(io { db.dictionaryDao().getById(9) })
    }
}
