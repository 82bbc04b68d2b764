/*
 * Room entity storing a crossword's id, size, date, language and filled flag, while the cell grid
 * and word list live only in memory. fillWordNumbers numbers the words, fillCellsByWords lays them
 * into a grid indexed [y][x], and fillWordValuesByCells copies entered cell values back into the
 * words for isCorrectFilled. A snapshot of a view can be saved as a JPEG named by id.
 */
package com.norsarix.crosswordgenerator.data.db.models

import android.view.View
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import com.norsarix.crosswordgenerator.MainApplication
import com.norsarix.crosswordgenerator.extensions.convertToBitmap
import com.norsarix.crosswordgenerator.extensions.save
import com.norsarix.crosswordgenerator.utils.Logger
import java.io.File
import java.util.Date

@Entity(tableName = "crosswords")
class Crossword(
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0,
    var width: Int = 0,
    var height: Int = 0,
    var date: Date = Date(),
    var language: String = "",
    var filled: Boolean = false,
    @Ignore
    var cells: Array<Array<Cell?>> = emptyArray(),
    @Ignore
    var words: MutableList<Word> = mutableListOf()
) {

    /**
     * Cells are stored by row, so callers pass (y, x); indices out of range return null instead
     * of throwing.
     */
    fun getCell(row: Int, column: Int): Cell? {
        return this.cells.getOrNull(row)?.getOrNull(column)
    }

    /**
     * Unlike getCell, this throws when row or column is outside the grid.
     */
    fun setCell(row: Int, column: Int, cell: Cell) {
        this.cells[row][column] = cell
    }

    fun printCells(isLetters: Boolean) {
        var s = "Crossword:\n"
        for (y in 0 until this.height) {
            for (x in 0 until this.width) {
                val cell = this.getCell(y, x)
                s += when {
                    cell === null -> " \t"
                    isLetters -> "${cell.letter}\t"
                    else -> "${cell.value}\t"
                }
            }
            s += "\n"
        }
        Logger().d(s)
    }

    /**
     * True only if every word is correctly filled; an empty word list gives true.
     */
    fun isCorrectFilled(): Boolean {
        this.words.forEach { if (!it.isCorrectFilled()) {return false} }
        return true
    }

    fun fillWordValuesByCells() {
        for (word in this.words) {
            word.value = ""
            // For a horizontal word at x=2, y=5 of length 3 this reads cells [5][2], [5][3] and
            // [5][4].
            for (i in 0 until word.word.length) {
                val x = word.x + (if (word.vertical) 0 else i)
                val y = word.y + (if (word.vertical) i else 0)
                word.value += this.getCell(y, x)?.value
            }
        }
    }

    fun fillCellsByWords() {
        this.cells = Array(this.height) { arrayOfNulls<Cell?>(this.width) }
        for (word in this.words) {
            for (i in 0 until word.word.length) {
                val letter = word.word[i].toString()
                val value = (if (word.value.length > i) word.value[i] else ' ').toString()
                val cell = Cell(0, 0, 0, letter, value)
                // Only a word's first cell gets the word's number; the other cells keep 0.
                if (i == 0) {
                    cell.number = word.number
                    cell.x = word.x
                    cell.y = word.y
                } else {
                    cell.x = if (word.vertical) word.x else word.x + i
                    cell.y = if (word.vertical) word.y + i else word.y
                }
                val existCell = this.getCell(cell.y, cell.x)
                // Where words cross, an existing cell is replaced only if it has no number and the
                // new letter is not '-'.
                if (existCell === null || (existCell.number == 0 && cell.letter != "-")) {
                    this.setCell(cell.y, cell.x, cell)
                }
            }
        }
    }

    fun fillWordNumbers() {
        // sortBy is stable, so the second sort puts horizontal words first while keeping each
        // group ordered by x+y.
        if (this.words.size > 1) this.words.sortBy { it.x + it.y }
        if (this.words.size > 1) this.words.sortBy { it.vertical }
        var horizontalNumber = 1
        var verticalNumber = 1
        for (word in this.words) {
            // A word that starts on an already numbered word's start cell reuses that number
            // instead of taking the next counter value.
            val samePositionWords = this.words.filter { it.number != 0 && it.x == word.x && it.y == word.y }
            if (samePositionWords.isNotEmpty()) word.number = samePositionWords[0].number
            if (word.number == 0 && word.vertical) {
                word.number = verticalNumber
                verticalNumber++
            }
            if (word.number == 0 && !word.vertical) {
                word.number = horizontalNumber
                horizontalNumber++
            }
        }
    }

    @Ignore
    private val crosswordsPath: String = "${MainApplication.injection.filesDir}/images"

    /**
     * The folder is created only when mkdirs is true, as saveImage requests.
     */
    fun getImagePath(mkdirs: Boolean = false): String {
        if (mkdirs) File(this.crosswordsPath).mkdirs()
        return "${this.crosswordsPath}/${this.id}.jpg"
    }

    fun saveImage(view: View) {
        view.convertToBitmap().save(this.getImagePath(true), 0)
    }

    fun deleteImage() {
        File("${this.crosswordsPath}/${this.id}.jpg").delete()
    }

}
