/*
 * Maps between list positions and ids for crosswords, dictionaries and dictionary words, filters
 * dictionaries by language, reorders a mutable list and converts a dictionary word to a Word. Id
 * lookups return null for a null id, and position lookups return 0 for a position out of range.
 */
package com.norsarix.crosswordgenerator.extensions

import com.norsarix.crosswordgenerator.data.db.models.Crossword
import com.norsarix.crosswordgenerator.data.db.models.Dictionary
import com.norsarix.crosswordgenerator.data.db.models.DictionaryWord
import com.norsarix.crosswordgenerator.data.db.models.Word
import java.util.Collections
import java.util.Locale

fun List<Crossword>.getCrosswordPositionById(id: Long?): Int? {
    // indexOfFirst gives -1, not null, when no item has the id.
    return id?.let { indexOfFirst { it.id == id } }
}

fun List<Crossword>.getCrosswordIdByPosition(position: Int): Long {
    return getOrNull(position)?.id ?: 0L
}

fun List<Crossword>.getCrosswordById(id: Long?): Crossword? {
    return id?.let { find { x -> x.id == id } }
}

fun List<Dictionary>.getDictionaryPositionById(id: Long?): Int? {
    return id?.let { indexOfFirst { it.id == id } }
}

fun List<Dictionary>.getDictionaryIdByPosition(position: Int): Long {
    return getOrNull(position)?.id ?: 0L
}

fun List<Dictionary>.getDictionaryById(id: Long?): Dictionary? {
    return id?.let { find { x -> x.id == id } }
}

fun List<DictionaryWord>.getDictionaryWordPositionById(id: Long?): Int? {
    return id?.let { indexOfFirst { it.id == id } }
}

fun List<DictionaryWord>.getDictionaryWordIdByPosition(position: Int): Long {
    return getOrNull(position)?.id ?: 0L
}

fun List<DictionaryWord>.getDictionaryWordById(id: Long?): DictionaryWord? {
    return id?.let { find { x -> x.id == id } }
}

fun List<Dictionary>.filterCurrentLanguage(): List<Dictionary> {
    val list = mutableListOf<Dictionary>()
    forEach {
        // Keeps English dictionaries plus those whose lowercased language matches the default
        // locale's language code.
        if (it.language.lowercase() == "en" || it.language.lowercase() == Locale.getDefault().language) {
            list.add(it)
        }
    }
    return list
}

/**
 * Moves one element by adjacent swaps, shifting those between by one: moving 0 to 2 in [a,b,c]
 * gives [b,c,a]; equal positions change nothing.
 */
fun <T> MutableList<T>.move(fromPosition: Int, toPosition: Int) {
    if (fromPosition < toPosition) {
        for (i in fromPosition until toPosition) {
            Collections.swap(this, i, i + 1)
        }
    } else {
        for (i in fromPosition downTo toPosition + 1) {
            Collections.swap(this, i, i - 1)
        }
    }
}

fun DictionaryWord.toWord(): Word {
    return Word(
        word = this.word,
        value = this.value
    )
}
