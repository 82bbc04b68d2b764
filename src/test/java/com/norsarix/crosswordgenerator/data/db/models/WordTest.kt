/*
 * Checks Word's grid rules on two words: CAT across from (2,1), with only "CA" typed, and DOG down
 * from (0,0).
 */
package com.norsarix.crosswordgenerator.data.db.models

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class WordTest {

    @Test
    fun wordRules() {
        val across = Word(word = "CAT", value = "CA", x = 2, y = 1)
        val down = Word(word = "DOG", x = 0, y = 0, vertical = true)
        fun cell(x: Int, y: Int) = Cell(x = x, y = y)

        // Tags are x then y. The untyped third letter comes back as a space, so the last entry
        // ends in two spaces.
        assertEquals(listOf("x2-y1 C C", "x3-y1 A A", "x4-y1 T  "), across.cells.map { "${it!!.tag()} ${it.letter} ${it.value}" })
        assertEquals(listOf("x0-y0", "x0-y1", "x0-y2"), down.cells.map { it!!.tag() })
        assertNull(across.getCell(-1))
        assertNull(across.getCell(3))

        assertEquals("x3-y1", across.getCellTag(cell(3, 1)))
        assertNull(across.getCellTag(cell(3, 2)))
        // (1,1) and (5,1) sit one step before and one step after CAT on its row, so neither is
        // inside it.
        assertFalse(across.isCellInWord(cell(1, 1)))
        assertFalse(across.isCellInWord(cell(5, 1)))
        assertTrue(down.isCellInWord(cell(0, 2)))
        assertFalse(down.isCellInWord(cell(1, 1)))

        assertEquals("x4-y1", across.getNextCellTag(cell(3, 1)))
        // There is no next tag at a word's last letter and no previous tag at its first.
        assertNull(across.getNextCellTag(cell(4, 1)))
        assertEquals("x2-y1", across.getPrevCellTag(cell(3, 1)))
        assertNull(across.getPrevCellTag(cell(2, 1)))
        assertEquals("x0-y2", down.getNextCellTag(cell(0, 1)))
        assertEquals("x0-y0", down.getPrevCellTag(cell(0, 1)))
        assertNull(down.getNextCellTag(cell(1, 1)))

        // "CA" is only part of CAT; the word counts as correctly filled only when value equals
        // word exactly.
        assertFalse(across.isCorrectFilled())
        across.value = "CAT"
        assertTrue(across.isCorrectFilled())
    }
}
