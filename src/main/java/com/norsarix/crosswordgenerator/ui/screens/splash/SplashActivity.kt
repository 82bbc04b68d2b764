/*
 * A startup screen with no layout of its own. On a background job it queries the crossword DAO and
 * loads the server dictionaries. It then opens the main menu on the main thread and finishes, so
 * Back never returns here.
 */
package com.norsarix.crosswordgenerator.ui.screens.splash

import android.content.Intent
import android.os.Bundle
import com.norsarix.crosswordgenerator.ui.screens.base.BaseActivity
import com.norsarix.crosswordgenerator.ui.screens.main.MainActivity

class SplashActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // инициализация базы данных и словарей сервера
        runBackgroundJob {
            // The result is discarded; the call only makes the database run a query before the
            // menu appears.
            injection.database.crosswordDao().getLast()
            dictionariesRepository.loadServerDictionaries()

            runMainJob {
                startActivity(Intent(this, MainActivity::class.java))
                finish()
            }
        }
    }
}
