/*
 * Checks the Room database the app opens: the two seeded dictionaries, a generated crossword saved
 * and read back with its words, which crossword counts as last, and that a file written at schema
 * version 1 opens with the later columns filled in. Every DAO call goes through io, so Room runs
 * it off the main thread.
 */
package com.norsarix.crosswordgenerator.data.db

import android.content.Context
import com.norsarix.crosswordgenerator.AppTest
import com.norsarix.crosswordgenerator.data.db.models.Crossword
import com.norsarix.crosswordgenerator.data.db.models.Generator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment

class DatabaseTest : AppTest() {

    @Test
    fun seededDictionariesAndCrosswordRoundTrip() {
        // Seeding runs on another thread when the database first opens, and the checks below need
        // both dictionaries to have words.
        awaitSeeded()
        assertEquals(listOf(1L, 2L), io { db.dictionaryDao().getAll().map { it.id } })
        assertTrue(io { db.dictionaryWordDao().getByDictionaryId(1).isNotEmpty() })

        val made = io { Generator(10, 10, db.dictionaryDao().getById(2)!!).execute() }
        val id = io { db.crosswordDao().saveWithRelated(made) }
        val read = io { db.crosswordDao().getByIdWithRelated(id) }!!
        // crosswordId is part of the compared text, so the saved and read words must agree on it
        // as well as on order and position.
        fun words(c: Crossword) = c.words.map { "${it.word} ${it.question} ${it.number} ${it.x} ${it.y} ${it.vertical} ${it.crosswordId}" }
        assertTrue(made.words.size > 1)
        assertEquals(words(made), words(read))
        assertEquals(listOf(10, 10, "en"), listOf(read.width, read.height, read.language))
        // Each save dates the crossword, so the one saved last is the last one
        io { db.crosswordDao().saveWithRelated(Crossword(width = 5, height = 5)) }
        // The pause gives the second save a later date than the 5x5 crossword saved just before,
        // so getLast must return the first crossword.
        Thread.sleep(5)
        io { db.crosswordDao().saveWithRelated(read) }
        assertEquals(id, io { db.crosswordDao().getLast()!!.id })
    }

    /** A version-1 file: the version-3 tables without words_count, active (added in 1→2), source_path, source_regexp and filled (2→3). */
    @Test
    fun version1DatabaseOpensThroughMigrations() {
        // The old schema is written straight through SQLite under the file name "crosswords"
        // before this test's first db call, so the app's open of it runs the migrations.
        RuntimeEnvironment.getApplication().openOrCreateDatabase("crosswords", Context.MODE_PRIVATE, null).apply {
            execSQL("CREATE TABLE `crosswords` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `width` INTEGER NOT NULL, `height` INTEGER NOT NULL, `date` INTEGER NOT NULL, `language` TEXT NOT NULL)")
            execSQL("CREATE TABLE `words` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `crossword_id` INTEGER NOT NULL, `word` TEXT NOT NULL, `value` TEXT NOT NULL, `question` TEXT NOT NULL, `number` INTEGER NOT NULL, `x` INTEGER NOT NULL, `y` INTEGER NOT NULL, `vertical` INTEGER NOT NULL)")
            execSQL("CREATE TABLE `dictionaries` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `language` TEXT NOT NULL, `name` TEXT NOT NULL, `version` INTEGER NOT NULL)")
            execSQL("CREATE TABLE `dictionary_words` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `dictionary_id` INTEGER, `word` TEXT NOT NULL, `description` TEXT NOT NULL)")
            execSQL("INSERT INTO `dictionaries` VALUES (1, 'ru', 'R', 1), (2, 'en', 'E', 1)")
            execSQL("INSERT INTO `dictionary_words` (`dictionary_id`, `word`, `description`) VALUES (1, 'DOM', 'd'), (2, 'CAT', 'c'), (2, 'DOG', 'd')")
            execSQL("INSERT INTO `crosswords` VALUES (1, 5, 5, 0, 'en')")
            // The SQLite user version is what Room reads to pick the migrations to run.
            version = 1
            close()
        }
        // wordsCount must match the rows per dictionary, one for dictionary 1 and two for 2; old
        // words come out active, and the old crossword comes out not filled.
        assertEquals(listOf(1, 2), io { db.dictionaryDao().getAll().map { it.wordsCount } })
        assertEquals(listOf(true, true, true), io { db.dictionaryWordDao().getAll().map { it.active } })
        assertEquals(listOf(false), io { db.crosswordDao().getAll().map { it.filled } })
    }
}
