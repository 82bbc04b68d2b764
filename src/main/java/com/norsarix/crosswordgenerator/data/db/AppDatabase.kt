/*
 * Declares the Room database over crosswords, their words, dictionaries and dictionary words, and
 * builds it through create. The schema version comes from Constants, and the two migrations chain
 * 1→2→3, so an older installed database is upgraded step by step. When the database file is first
 * created, a callback seeds two dictionary rows and then runs bundled SQL assets on a background
 * thread. That callback reads the DAOs through MainApplication.injection.database, so it depends
 * on the application having built the injection container.
 */
package com.norsarix.crosswordgenerator.data.db

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

import com.norsarix.crosswordgenerator.Constants
import com.norsarix.crosswordgenerator.MainApplication
import com.norsarix.crosswordgenerator.data.db.converters.Converters
import com.norsarix.crosswordgenerator.data.db.dao.CrosswordDao
import com.norsarix.crosswordgenerator.data.db.dao.DictionaryDao
import com.norsarix.crosswordgenerator.data.db.dao.DictionaryWordDao
import com.norsarix.crosswordgenerator.data.db.dao.WordDao
import com.norsarix.crosswordgenerator.data.db.models.Crossword
import com.norsarix.crosswordgenerator.data.db.models.Dictionary
import com.norsarix.crosswordgenerator.data.db.models.DictionaryWord
import com.norsarix.crosswordgenerator.data.db.models.Word
import com.norsarix.crosswordgenerator.utils.AssetsUtils
import com.norsarix.crosswordgenerator.utils.Logger

import java.util.concurrent.Executors

@Database(
        entities = [
            Crossword::class, Word::class, Dictionary::class, DictionaryWord::class], 
        version = Constants.DATABASE_VERSION
)
@TypeConverters(Converters::class)
abstract class AppDatabase : RoomDatabase() {

    abstract fun crosswordDao(): CrosswordDao
    abstract fun wordDao(): WordDao
    abstract fun dictionaryDao(): DictionaryDao
    abstract fun dictionaryWordDao(): DictionaryWordDao

    companion object {

        /**
         * SQLite needs a DEFAULT when it adds a NOT NULL column, so existing dictionaries get
         * words_count 0 and existing words get active 1.
         */
        private val MIGRATION_1_2 = object: Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {

                database.execSQL("ALTER TABLE `dictionaries` ADD COLUMN `words_count` INTEGER DEFAULT 0 NOT NULL")
                database.execSQL("ALTER TABLE `dictionary_words` ADD COLUMN `active` INTEGER DEFAULT 1 NOT NULL")

                // Only dictionaries with ids 1 and 2 get their words_count backfilled. For
                // example, if dictionary 1 has 500 rows in dictionary_words, its words_count
                // becomes 500, while any other dictionary keeps the default 0.
                database.execSQL("UPDATE `dictionaries` SET `words_count` = (SELECT count(`id`) FROM `dictionary_words` WHERE `dictionary_id` = 1) WHERE `id` = 1")
                database.execSQL("UPDATE `dictionaries` SET `words_count` = (SELECT count(`id`) FROM `dictionary_words` WHERE `dictionary_id` = 2) WHERE `id` = 2")
            }
        }

        private val MIGRATION_2_3 = object: Migration(2, 3) {
            override fun migrate(database: SupportSQLiteDatabase) {

                // The new columns are nullable TEXT with no default, so existing dictionary rows
                // get NULL.
                database.execSQL("ALTER TABLE `dictionaries` ADD COLUMN `source_path` TEXT")
                database.execSQL("ALTER TABLE `dictionaries` ADD COLUMN `source_regexp` TEXT")

                // Crosswords saved before version 3 get filled = 0.
                database.execSQL("ALTER TABLE `crosswords` ADD COLUMN `filled` INTEGER DEFAULT 0 NOT NULL")
            }
        }

        /**
         * Room runs the registered migrations in order, from the stored version up to
         * DATABASE_VERSION. A database at version 1 runs MIGRATION_1_2 and then MIGRATION_2_3.
         */
        fun create(context: Context): AppDatabase {
            return Room
                    .databaseBuilder(context, AppDatabase::class.java, Constants.DATABASE_NAME)
                    .addMigrations(MIGRATION_1_2)
                    .addMigrations(MIGRATION_2_3)
                    .addCallback(object : RoomDatabase.Callback() {
                        // This runs only when the database file is created, not on upgrade, so a
                        // migrated install is never reseeded.
                        override fun onCreate(db: SupportSQLiteDatabase) {
                            super.onCreate(db)

                            // Seeding runs off the calling thread. A single-thread executor runs
                            // its task in order, so both dictionary inserts happen before the
                            // asset SQL is executed.
                            val executor = Executors.newSingleThreadExecutor()
                            executor.execute {
                                // These two rows go through the DAO of the injected database,
                                // while the asset SQL below runs directly on the db argument.
                                MainApplication.injection.database.dictionaryDao().insert(Dictionary(
                                        0L, "ru", "Толковый словарь Ожегова", 1, 34571))
                                MainApplication.injection.database.dictionaryDao().insert(Dictionary(
                                        0L, "en", "Oxford English Dictionary", 1, 28661))

                                val logger = Logger()
                                try {
                                    val assetsUtils = AssetsUtils(context, logger)
                                    // getString may return null, and let then skips execSQL for
                                    // that asset, so a missing asset leaves only its dictionary
                                    // row.
                                    assetsUtils.getString("ru.sql")?.let { db.execSQL(it) }
                                    assetsUtils.getString("en.sql")?.let { db.execSQL(it) }
                                } catch (exception: Exception) {
                                    // Any exception from reading or running the assets is logged
                                    // and not rethrown, so the database still opens.
                                    logger.e(exception)
                                }
                            }
                            // The thread ends once the seeding task is done.
                            executor.shutdown()
                        }
                    })
                    .build()
        }
    }
}
