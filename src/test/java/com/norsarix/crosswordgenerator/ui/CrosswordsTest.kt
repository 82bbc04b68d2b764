/*
 * Exercises the crossword list screen against crosswords generated from dictionary 2 and saved
 * through the DAO. It checks row texts, dates and thumbnails, the progress refresh on resume,
 * opening and sharing a crossword, and the delete and clear confirmations. Rows are read by
 * position after one frame has run. confirm takes the "delete_crossword" dialog from shown,
 * through a button tap, to removed.
 */
package com.norsarix.crosswordgenerator.ui

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.norsarix.crosswordgenerator.AppTest
import com.norsarix.crosswordgenerator.R
import com.norsarix.crosswordgenerator.data.db.models.Crossword
import com.norsarix.crosswordgenerator.data.db.models.Generator
import com.norsarix.crosswordgenerator.extensions.save
import com.norsarix.crosswordgenerator.ui.screens.crossword.CrosswordActivity
import com.norsarix.crosswordgenerator.ui.screens.crosswords.CrosswordsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration
import java.util.Date

class CrosswordsTest : AppTest() {

    /** Generates and saves a crossword from dictionary 2, as the generator screen does. */
    private fun make(edit: (Crossword) -> Unit = {}): Crossword = io {
        val dao = db.crosswordDao()
        // The crossword is saved, read back with its words, passed to edit, then written again
        // with update, so an edited date or width reaches the list.
        val id = dao.saveWithRelated(Generator(5, 5, db.dictionaryDao().getById(2)!!).execute())
        dao.getByIdWithRelated(id)!!.also { edit(it); dao.update(it) }
    }

    /** Runs a frame first: the list lays out its rows only on Choreographer frames. */
    private fun CrosswordsActivity.row(i: Int): View? {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
        return findViewById<RecyclerView>(R.id.rv_crosswords).getChildAt(i)
    }

    /**
     * A missing row makes this return the string "null", since toString is called on a null value.
     */
    private fun CrosswordsActivity.text(row: Int, id: Int) = row(row)?.findViewById<TextView>(id)?.text.toString()

    private fun CrosswordsActivity.confirm(show: () -> Unit, button: Int) {
        show()
        val dialog = { (supportFragmentManager.findFragmentByTag("delete_crossword") as DialogFragment?)?.dialog }
        await { dialog()?.isShowing == true }
        (dialog() as AlertDialog).getButton(button).performClick()
        await { supportFragmentManager.findFragmentByTag("delete_crossword") == null }
    }

    @Test
    fun listShowsOpensAndSharesCrosswords() {
        awaitSeeded()
        // Dated two days back, so its row reads "2 days ago" and sits below the newer crossword.
        val old = make { it.date = Date(System.currentTimeMillis() - 2 * 86400000L) }
        val new = make { it.width = 7 }
        // Only the newer crossword gets an image file; the older row falls back to the bg
        // drawable.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).save(new.getImagePath(true), 90)
        val controller = Robolectric.buildActivity(CrosswordsActivity::class.java).setup()
        val screen = controller.get()
        await { screen.text(1, R.id.txt_name) == "Crossword #${old.id}" }
        // A row shows the name with the id, typed words over total words, and width x height;
        // "7x5" comes from the edit to width 7.
        assertEquals(listOf("Crossword #${new.id}", "Words: 0/${new.words.size}", "Size: 7x5"),
            listOf(R.id.txt_name, R.id.txt_description, R.id.txt_comment).map { screen.text(0, it) })
        assertEquals("2 days ago", screen.text(1, R.id.txt_date))
        val image = { row: Int -> screen.row(row)!!.findViewById<ImageView>(R.id.img_icon).drawable }
        // The image goes through Picasso, so the row's drawable becomes Picasso's own type once
        // the file has been read.
        await { image(0).javaClass.simpleName == "PicassoDrawable" }
        assertEquals(R.drawable.bg, shadowOf(image(1)).createdFromResId)

        // Typing the first word of old in full counts it as solved; pause and resume reload the
        // list, so its row then shows 1 solved.
        io { old.words[0].value = old.words[0].word; db.wordDao().update(old.words[0]) }
        controller.pause().resume()
        await { screen.text(1, R.id.txt_description) == "Words: 1/${old.words.size}" }

        screen.row(0)!!.performClick()
        // Tapping the row starts CrosswordActivity with the crossword id as the "id" extra.
        val open = shadowOf(screen).nextStartedActivity
        assertEquals(CrosswordActivity::class.java.name, open.component?.className)
        assertEquals(new.id, open.getLongExtra("id", 0))

        // Sharing wraps an ACTION_SEND in a chooser. The text lists across then down questions,
        // each as "number. question" on its own line, with a blank line between the groups. The
        // stream is a FileProvider URI under images/ named by the id.
        screen.shareCrossword(old.id)
        val chooser = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        fun questions(vertical: Boolean) =
            old.words.filter { it.vertical == vertical }.joinToString("") { "${it.number}. ${it.question}\n" }
        assertEquals("Crossword #${old.id}", send.getStringExtra(Intent.EXTRA_SUBJECT))
        assertEquals("Across\n${questions(false)}\nDown\n${questions(true)}", send.getStringExtra(Intent.EXTRA_TEXT))
        assertEquals("content://com.norsarix.crosswordgenerator.fileprovider/images/${old.id}.jpg",
            send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java).toString())
    }

    @Test
    fun deleteAndClearAfterConfirm() {
        awaitSeeded()
        val kept = make()
        val gone = make()
        // gone gets an image file to show that deleting removes it; kept is fully typed so that
        // clearing visibly resets its progress.
        val image = File(gone.getImagePath(true)).apply { writeText("jpg") }
        io { kept.words.forEach { it.value = it.word }; db.wordDao().update(kept.words) }
        val screen = Robolectric.buildActivity(CrosswordsActivity::class.java).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.rv_crosswords)
        await { screen.row(1) != null }

        // The negative button changes nothing: both rows, the database row and the file all
        // remain.
        screen.confirm({ screen.showDeleteDialog(gone.id) }, AlertDialog.BUTTON_NEGATIVE)
        assertEquals(2, list.adapter!!.itemCount)
        assertNotNull(io { db.crosswordDao().getById(gone.id) })
        assertTrue(image.exists())

        // Confirming removes the crossword, its words (only kept's remain) and its image, and the
        // list drops to one row.
        screen.confirm({ screen.showDeleteDialog(gone.id) }, AlertDialog.BUTTON_POSITIVE)
        await { screen.text(0, R.id.txt_name) == "Crossword #${kept.id}" && list.adapter!!.itemCount == 1 }
        assertEquals(listOf(kept.id), io { db.crosswordDao().getAll().map { it.id } })
        assertEquals(kept.words.size, io { db.wordDao().getAll().size })
        assertFalse(image.exists())

        assertEquals("Words: ${kept.words.size}/${kept.words.size}", screen.text(0, R.id.txt_description))
        // Clearing sets every word's value to an empty string, and the row goes back to 0 solved.
        screen.confirm({ screen.showClearDialog(kept.id) }, AlertDialog.BUTTON_POSITIVE)
        await { screen.text(0, R.id.txt_description) == "Words: 0/${kept.words.size}" }
        assertTrue(io { db.wordDao().getAll().all { it.value == "" } })

        // Deleting the last crossword hides the list and shows the empty layout.
        screen.confirm({ screen.showDeleteDialog(kept.id) }, AlertDialog.BUTTON_POSITIVE)
        await { screen.findViewById<View>(R.id.layout_empty).visibility == View.VISIBLE }
        assertEquals(View.GONE, list.visibility)
    }
}
