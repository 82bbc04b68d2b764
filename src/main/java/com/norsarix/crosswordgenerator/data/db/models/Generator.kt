package com.norsarix.crosswordgenerator.data.db.models

import com.norsarix.crosswordgenerator.MainApplication
import com.norsarix.crosswordgenerator.utils.Logger

class Generator(
    val width: Int,
    val height: Int,
    val dictionary: Dictionary
) {

    private val MIN_WORD_LENGTH: Int = 3
    private val MAX_WORD_LENGTH: Int = 10
    private val MAX_VARIANTS: Int = 300

    private var simpleWords: List<SimpleWord> = listOf()

    var logger = Logger()

    /**
     * Cells are rebuilt from the word list after every addition, so each new round of variants
     * sees the letters already placed.
     */
    fun execute(): Crossword {
        simpleWords = dictionary.getSimpleWords()
        val crossword = Crossword(
            width = width,
            height = height,
            language = dictionary.language
        )
        crossword.fillCellsByWords()
        var tryCount: Int = 0
        var wrongTryCount: Int = 0
        // At most 1001 attempts. A success resets the failure count and the increment then makes
        // it 1, so ten empty attempts in a row end the loop.
        while (tryCount < 1001 && wrongTryCount <= 10) {
            crossword.getWordVariants()
                .sortVariants()
                .getRandomWordByVariants(crossword.words)
                ?.also {
                    crossword.words.add(it)
                    crossword.fillCellsByWords()
                    logger.d("Added word: ${it.word}")
                    wrongTryCount = 0
                }
            tryCount++
            wrongTryCount++
        }
        crossword.fillWordNumbers()
        return crossword
    }

    /**
     * Scans the grid cell by cell and stops once more than MAX_VARIANTS are collected. The check
     * runs after each cell, so the list can exceed 300 by one cell's worth.
     */
    fun Crossword.getWordVariants(): List<Word> {
        val result: MutableList<Word> = arrayListOf()
        run Parent@{
            for (x in 0 until width) {
                for (y in 0 until height) {
                    result.addAll(getWordVariants(x, y, false))
                    result.addAll(getWordVariants(x, y, true))
                    if (result.size > MAX_VARIANTS) return@Parent
                }
                if (result.size > MAX_VARIANTS) return@Parent
            }
        }
        logger.d("Found variants: ${result.size}")
        return result
    }

    fun Crossword.getWordVariants(x: Int, y: Int, vertical: Boolean): List<Word> {
        val result: MutableList<Word> = arrayListOf()
        val word = Word(vertical = vertical, x = x, y = y)
        // Builds a pattern from the start to the grid edge, with "_" wherever a cell is null or
        // has no letter.
        for (i in if (vertical) y until height else x until width) {
            val cell = if (vertical) getCell(i, x) else getCell(y, i)
            word.word = "${word.word}${cell?.letter ?: "_"}"
        }
        // Each prefix of at least MIN_WORD_LENGTH is a candidate. A pattern shorter than 3 gives
        // none.
        for (length in MIN_WORD_LENGTH..word.word.length) {
            Word(vertical = vertical, x = x, y = y, word = word.word.substring(0, length)).also {
                if (availableVariant(it)) result.add(it)
            }
        }
        return result
    }

    fun List<Word>.sortVariants(): List<Word> {
        // The shuffle randomises ties. The stable sort then puts patterns with the most fixed
        // letters first, favouring crossings.
        return shuffled().sortedByDescending { it.word.replace("_", "").length }
    }

    fun List<Word>.getRandomWordByVariants(existWords: List<Word>): Word? {
        forEachIndexed { index, variant ->
            Regex(variant.word.replace("_", ".")).also { regex ->
                val words = simpleWords.filter {
                    variant.word.length == it.word.length
                            && regex.matchEntire(it.word) != null
                            && existWords.none { exist -> exist.word == it.word }
                }
                if (words.isNotEmpty()) {
                    // Only the first match is loaded. If the lookup by id returns nothing, the
                    // next variant is tried.
                    MainApplication.injection.database.dictionaryWordDao().getById(id = words.first().id)?.also {
                        // The variant is changed in place and returned as the new word.
                        variant.word = it.word
                        variant.question = it.value
                        logger.d("Founded variant ($index): $variant")
                        return variant
                    }
                }
            }
        }
        return null
    }

    /**
     * Only ids and spellings from 3 to 10 letters are loaded up front. Full entries are fetched
     * one at a time.
     */
    fun Dictionary.getSimpleWords(): List<SimpleWord> {
        return MainApplication.injection.database.dictionaryWordDao().getAllSimple(id, MIN_WORD_LENGTH, MAX_WORD_LENGTH)
    }

    fun Crossword.availableVariant(variant: Word): Boolean {
        // Positions where getCell returns null are not checked. Letters are not compared here; the
        // regex match does that.
        for (i in variant.word.indices) {
            val cell = variant.getCell(index = i)
            if (cell != null) {
                if (!availableCell(
                        cell = cell,
                        vertical = variant.vertical,
                        first = i == 0,
                        last = i == variant.word.length - 1
                    )
                ) return false
            }
        }
        return true
    }

    /**
     * A position is allowed on an empty cell with no crosswise neighbours, so words never touch
     * sideways. It is also allowed on a filled cell that has a crosswise neighbour, where it
     * crosses an existing word. Lookups pass cell.y as the row and cell.x as the column.
     */
    fun Crossword.availableCell(cell: Cell, vertical: Boolean, first: Boolean, last: Boolean): Boolean {
        val currentCell: Cell? = getCell(row = cell.y, column = cell.x)
        val cellTop: Cell? = getCell(row = cell.y - 1, column = cell.x)
        val cellBottom: Cell? = getCell(row = cell.y + 1, column = cell.x)
        val cellLeft: Cell? = getCell(row = cell.y, column = cell.x - 1)
        val cellRight: Cell? = getCell(row = cell.y, column = cell.x + 1)
        val currentIsEmpty: Boolean = currentCell == null
        val topIsEmpty: Boolean = cellTop == null
        val bottomIsEmpty: Boolean = cellBottom == null
        val leftIsEmpty: Boolean = cellLeft == null
        val rightIsEmpty: Boolean = cellRight == null
        // Two words in the same direction may not share a cell.
        if (!currentIsEmpty && words.any { it.vertical == vertical && it.isCellInWord(cell) }) return false
        when {
            first -> {
                if (vertical) {
                    // check TopCell: null;
                    // and current Cell: null;
                    // and Left, Rights Cell: null;
                    if (topIsEmpty && currentIsEmpty && leftIsEmpty && rightIsEmpty) return true
                    // check TopCell: null;
                    // and current Cell: not null;
                    // and Left or Right Cell: not null;
                    if (topIsEmpty && !currentIsEmpty && (!leftIsEmpty || !rightIsEmpty)) return true
                } else {
                    // check LeftCell: null;
                    // and current Cell: null;
                    // and Top, Bottom Cell: null;
                    if (leftIsEmpty && currentIsEmpty && topIsEmpty && bottomIsEmpty) return true
                    // check LeftCell: null;
                    // and current Cell: not null;
                    // and Top or Bottom Cell: not null;
                    if (leftIsEmpty && !currentIsEmpty && (!topIsEmpty || !bottomIsEmpty)) return true
                }
            }
            last -> {
                if (vertical) {
                    // check BottomCell: null;
                    // and current Cell: null;
                    // and Left, Rights Cell: null;
                    if (bottomIsEmpty && currentIsEmpty && leftIsEmpty && rightIsEmpty) return true
                    // check BottomCell: null;
                    // and current Cell: not null;
                    // and Left or Right Cell: not null;
                    if (bottomIsEmpty && !currentIsEmpty && (!leftIsEmpty || !rightIsEmpty)) return true
                } else {
                    // check RightCell: null;
                    // and current Cell: null;
                    // and Top, Bottom Cell: null;
                    if (rightIsEmpty && currentIsEmpty && topIsEmpty && bottomIsEmpty) return true
                    // check RightCell: null;
                    // and current Cell: not null;
                    // and Top or Bottom Cell: not null;
                    if (rightIsEmpty && !currentIsEmpty && (!topIsEmpty || !bottomIsEmpty)) return true
                }
            }
            else -> {
                if (vertical) {
                    // check current Cell: null;
                    // and Left, Rights Cell: null;
                    if (currentIsEmpty && leftIsEmpty && rightIsEmpty) return true
                    // check current Cell: not null;
                    // and Left or Right Cell: not null;
                    if (!currentIsEmpty && (!leftIsEmpty || !rightIsEmpty)) return true
                } else {
                    // check current Cell: null;
                    // and Top, Bottom Cell: null;
                    if (currentIsEmpty && topIsEmpty && bottomIsEmpty) return true
                    // check current Cell: not null;
                    // and Top or Bottom Cell: not null;
                    if (!currentIsEmpty && (!topIsEmpty || !bottomIsEmpty)) return true
                }
            }
        }
        return false
    }
}
