/*
 * Tests importing words from a text file into dictionary 5. screen() stores the dictionary with a
 * saved regexp or none, plus one word OLD, and opens ImportDictionaryActivity. It checks that the
 * field holds the saved pattern or DEFAULT and that test and import stay disabled until a file is
 * picked. pick() answers the screen's file picker with a file in filesDir, and press() clicks and
 * returns the next toast. Import replaces the words with the matched lines and saves the regexp,
 * while test only counts matches.
 */
package com.norsarix.crosswordgenerator.ui.dictionaries

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.app.Activity
import android.app.Activity.RESULT_OK
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.view.View
import android.widget.TextView
import com.norsarix.crosswordgenerator.AppTest
import com.norsarix.crosswordgenerator.R
import com.norsarix.crosswordgenerator.data.db.models.Dictionary
import com.norsarix.crosswordgenerator.data.db.models.DictionaryWord
import com.norsarix.crosswordgenerator.ui.screens.import_dictionary.ImportDictionaryActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

class ImportDictionaryTest : AppTest() {

    /**
     * Group 1 is the word before the dash and group 2 the clue after it. \s* absorbs any spaces
     * around the dash.
     */
    private val DEFAULT = "^([\\w]+)\\s*-\\s*(.+)$"

    private fun screen(regexp: String?): ImportDictionaryActivity {
        awaitSeeded()
        io {
            // This gives version 3 and wordsCount 1 for the single OLD word, with the saved regexp
            // last.
            db.dictionaryDao().insert(Dictionary(5, "en", "Mine", 3, 1, null, regexp))
            db.dictionaryWordDao().insert(DictionaryWord(0, 5, "OLD", "x"))
        }
        val c = ImportDictionaryActivity::class.java
        val a = open(c, Intent(RuntimeEnvironment.getApplication(), c).putExtra("dictionaryId", 5L))
        // The field fills only after the dictionary loads, so the test waits for it to be
        // non-empty.
        await { a.text(R.id.edit_regexp).isNotEmpty() }
        assertEquals(regexp ?: DEFAULT, a.text(R.id.edit_regexp))
        assertEquals(listOf(false, false), a.buttons())
        return a
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun ImportDictionaryActivity.buttons() = listOf(R.id.btn_test, R.id.btn_import).map { findViewById<View>(it).isEnabled }

    /** Picks a file with the text through the system picker the screen starts. */
    private fun ImportDictionaryActivity.pick(text: String) {
        findViewById<View>(R.id.img_select_file).performClick()
        val f = File(filesDir, "words.txt").apply { writeText(text) }
        // The picker's result goes back for the intent the click started, with the file's Uri as
        // data.
        shadowOf(this).receiveResult(shadowOf(this).nextStartedActivityForResult.intent, RESULT_OK, Intent().setData(Uri.fromFile(f)))
    }

    private fun ImportDictionaryActivity.press(id: Int): String {
        // Counting toasts before the click lets the wait tell a new toast from an older one with
        // the same text.
        val n = ShadowToast.shownToastCount()
        findViewById<View>(id).performClick()
        await { ShadowToast.shownToastCount() > n }
        return ShadowToast.getTextOfLatestToast()
    }

    private fun stored() = io { db.dictionaryDao().getById(5)!!.let { it.sourceRegexp to it.wordsCount } to
        db.dictionaryWordDao().getByDictionaryId(5).map { it.word + "=" + it.value } }

    @Test
    fun importsWordsFromFile() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE)
        val a = screen(null)
        // Two of the three lines match DEFAULT. The extra space in "dog -  barks" is taken by \s*,
        // so the clue is "barks".
        a.pick("cat - a pet\nnot a match\ndog -  barks\n")
        assertEquals(listOf(true, true), a.buttons())
        assertEquals("Words found: 2", a.press(R.id.btn_import))
        // Import replaced OLD, upper-cased the words, saved DEFAULT as the dictionary's regexp and
        // set the count to 2.
        assertEquals((DEFAULT to 2) to listOf("CAT=a pet", "DOG=barks"), stored())
        a.findViewById<TextView>(R.id.edit_regexp).text = "^(c\\w+)"
        // Test counts matches of the new pattern (only cat) and stores nothing, so the regexp and
        // words stay as imported.
        assertEquals("Words found: 1", a.press(R.id.btn_test))
        assertEquals(("^(c\\w+)" to 2) to listOf("CAT=a pet", "DOG=barks"), stored())
    }

    @Test
    fun asksPermissionAndImportsNothingWithoutMatches() {
        // The permission is not granted beforehand, so after the file is received the screen
        // requests READ_EXTERNAL_STORAGE. Robolectric records the request as the next activity
        // started for result.
        val a = screen("^(\\d+)=(.*)$")
        fun grant(result: Int) {
            a.pick("cat - a pet")
            val request = shadowOf(a).nextStartedActivityForResult.intent
            assertEquals(listOf(READ_EXTERNAL_STORAGE), request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)!!.toList())
            shadowOf(a).receiveResult(request, RESULT_OK, Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, arrayOf(READ_EXTERNAL_STORAGE))
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, intArrayOf(result)))
        }
        // A denial keeps both buttons disabled. Picking again and granting enables them.
        grant(PackageManager.PERMISSION_DENIED)
        assertEquals(listOf(false, false), a.buttons())
        grant(PackageManager.PERMISSION_GRANTED)
        assertEquals(listOf(true, true), a.buttons())
        // The saved pattern matches no line, so import finds 0 and, as the final check shows,
        // leaves OLD, the count and the regexp unchanged.
        assertEquals("Words found: 0", a.press(R.id.btn_import))
        // An invalid pattern also reports 0 instead of crashing, and the progress bar is hidden
        // afterwards.
        a.findViewById<TextView>(R.id.edit_regexp).text = "("
        assertEquals("Words found: 0", a.press(R.id.btn_import))
        assertEquals(View.GONE, a.progressBar.visibility)
        assertEquals(("^(\\d+)=(.*)$" to 1) to listOf("OLD=x"), stored())
    }
}
