/*
 * Holds one grid cell's position, word number, expected letter and entered value, and converts its
 * coordinates to and from an x-y text tag.
 */
package com.norsarix.crosswordgenerator.data.db.models

class Cell(
    var number: Int = 0,
    var x: Int = 0,
    var y: Int = 0,
    var letter: String = " ", // Частью какого слова является ячейка ('-' - является разделителем между словами)
    var value: String = " " // Значение ячейки
) {
    override fun toString(): String {
        return "Cell(number=$number, x=$x, y=$y, letter=$letter, value=$value)"
    }

    /**
     * Only the first x<digits>-y<digits> match counts; without one, x and y keep their values, and
     * the same cell is returned.
     */
    fun parseTag(tag: String): Cell {
        val regex = Regex("x([\\d]+)-y([\\d]+)")
        val result = regex.find(tag)
        if (result !== null && result.groups.size == 3) {
            this.x = result.groups[1]?.value?.toIntOrNull() ?: 0
            this.y = result.groups[2]?.value?.toIntOrNull() ?: 0
        }
        return this
    }

    /**
     * Produces the form parseTag reads, e.g. x=3, y=7 gives x3-y7.
     */
    fun tag(): String {
        return "x%d-y%d".format(this.x, this.y)
    }

}
