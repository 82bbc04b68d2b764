/*
 * Shared settings: database file name and schema version, dictionaries file name, exit delay.
 */
package com.norsarix.crosswordgenerator

object Constants {

    // Database
    internal const val DATABASE_NAME = "crosswords"
    internal const val DATABASE_VERSION = 3

    // Dictionaries
    internal const val DICTIONARIES_FILE = "dictionaries.json"

    // Common
    internal const val EXIT_DELAY = 2000

}
