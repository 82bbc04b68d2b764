/*
 * The main menu screen. It wires four controls to other screens. On each resume it may grant a
 * daily hint reward. Back presses first close the drawer, then need two presses in quick
 * succession to leave, and exitTime carries the first press over to the second. The "last" button
 * reads the crossword table on a background job. It then starts the next screen from a main-thread
 * job.
 */
package com.norsarix.crosswordgenerator.ui.screens.main

import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.text.format.DateUtils
import android.view.Gravity
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import com.airbnb.lottie.LottieAnimationView
import com.norsarix.crosswordgenerator.Constants
import com.norsarix.crosswordgenerator.R
import com.norsarix.crosswordgenerator.ui.screens.base.BaseActivity
import com.norsarix.crosswordgenerator.ui.screens.crossword.CrosswordActivity
import com.norsarix.crosswordgenerator.ui.screens.crosswords.CrosswordsActivity
import com.norsarix.crosswordgenerator.ui.screens.dictionaries.DictionariesActivity
import com.norsarix.crosswordgenerator.ui.screens.generator.GeneratorActivity
import java.util.Date

class MainActivity : BaseActivity() {

    /**
     * Wall-clock time in ms of the back press that last showed the exit toast. It starts at 0, so
     * the gap on the first press is the whole epoch time and the toast shows.
     */
    private var exitTime: Long = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        initToolbar(false)
        initButtons()
    }

    override fun onResume() {
        super.onResume()

        // This runs on every resume, not only in onCreate, so coming back to the menu after a day
        // also grants the reward.
        initDailyReward()
    }

    override fun onBackPressed() {
        if (drawer?.isDrawerOpen(Gravity.START)  == true) {
            drawer?.closeDrawer(Gravity.START)
        } else {
            // A press more than EXIT_DELAY ms after the last toast shows the toast again and
            // restarts the window. A press inside the window falls through to the default back
            // handling.
            if (Date().time - exitTime > Constants.EXIT_DELAY) {
                Toast.makeText(this, getString(R.string.message_exit), Toast.LENGTH_SHORT).show()
                exitTime = Date().time
            } else {
                super.onBackPressed()
            }
        }
    }

    /**
     * инициализация кнопок
     */
    private fun initButtons() {
        // кнопка для открытия последнего кроссворда (или генератора, если кроссвордов нет)
        findViewById<Button>(R.id.btn_last).setOnClickListener {
            // The database query runs off the main thread. Only the size of the list decides the
            // target screen.
            runBackgroundJob {
                val db = injection.database
                val crosswords = db.crosswordDao().getAll()

                // startActivity is switched back to the main thread. An empty table opens the
                // generator instead of a crossword.
                runMainJob {
                    startActivity(Intent(this, if (crosswords.size > 0) CrosswordActivity::class.java else GeneratorActivity::class.java))
                }
            }
        }

        // кнопка для перехода на экран генератора нового кроссворда
        findViewById<Button>(R.id.btn_new).setOnClickListener {
            startActivity(Intent(this, GeneratorActivity::class.java))
        }

        // кнопка для перехода на экран списка кроссвордов
        findViewById<Button>(R.id.btn_crosswords).setOnClickListener {
            startActivity(Intent(this, CrosswordsActivity::class.java))
        }

        // кнопка для перехода к экрану словарей
        findViewById<TextView>(R.id.txt_dictionaries).setOnClickListener {
            startActivity(Intent(this, DictionariesActivity::class.java))
        }
    }

    /**
     * инициализация ежедневной награды (дополнительные подсказки)
     */
    private fun initDailyReward() {
        val time = injection.localStorage.dailyRewardTime
        // Counts ms since boot and ignores wall-clock changes, but it restarts from zero after a
        // reboot.
        val now = SystemClock.elapsedRealtime()

        logger.d("Daily reward realTime=$now, time=$time, day=86400000")

        // 86400000 мс - одни сутки
        if (now - time > DateUtils.DAY_IN_MILLIS || now < time || time == 0L) {
            // Reached when more than a day has passed, when the clock is below the stored value
            // (after a reboot), or when nothing was stored (0). Example: stored 1000, now 86401001
            // gives a difference of 86400000 plus 1, so 5 hints are added and the time is reset to
            // now.
            injection.localStorage.dailyRewardTime = now

            val count = injection.localStorage.hintsCount
            injection.localStorage.hintsCount = count + 5
            // Rebuilds the options menu after the hint count changes.
            invalidateOptionsMenu()

            findViewById<LottieAnimationView>(R.id.animation_add).playAnimation()
        }
    }
}
