package com.norsarix.crosswordgenerator.data.db.models

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A word placed in a crossword: it starts at column x, row y and runs down when vertical, else
 * right. value holds what the user typed, one character per letter.
 */
@Entity(tableName = "words")
class Word(
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0,
    @ColumnInfo(name = "crossword_id")
    var crosswordId: Long = 0,
    var word: String = "",
    var value: String = "",
    var question: String = "",
    var number: Int = 0,
    var x: Int = 0,
    var y: Int = 0,
    var vertical: Boolean = false
) {

    /**
     * The cell of the letter at index, with that letter and its typed value; null outside the word.
     */
    fun getCell(index: Int): Cell? {
        if (index < 0 || index >= word.length) return null
        return Cell(
            x = if (vertical) x else x + index,
            y = if (vertical) y + index else y,
            letter = word[index].toString(),
            value = (value.getOrNull(index) ?: ' ').toString()
        )
    }

    val cells: List<Cell?>
        get() = word.indices.map { getCell(it) }

    fun getTag(index: Int): String {
        return "x%d-y%d".format(if (vertical) x else x + index, if (vertical) y + index else y)
    }

    /**
     * The index of the cell's letter in this word, or -1 when the word does not pass through it.
     */
    private fun indexOf(cell: Cell): Int {
        val index = if (vertical) cell.y - y else cell.x - x
        val inLine = if (vertical) cell.x == x else cell.y == y
        return if (inLine && index >= 0 && index < word.length) index else -1
    }

    fun isCellInWord(cell: Cell): Boolean {
        return indexOf(cell) >= 0
    }

    fun getCellTag(cell: Cell): String? {
        return if (isCellInWord(cell)) getTag(indexOf(cell)) else null
    }

    fun getNextCellTag(cell: Cell): String? {
        val index = indexOf(cell)
        return if (index >= 0 && index + 1 < word.length) getTag(index + 1) else null
    }

    fun getPrevCellTag(cell: Cell): String? {
        val index = indexOf(cell)
        return if (index > 0) getTag(index - 1) else null
    }

    fun isCorrectFilled(): Boolean {
        return value == word
    }
}
