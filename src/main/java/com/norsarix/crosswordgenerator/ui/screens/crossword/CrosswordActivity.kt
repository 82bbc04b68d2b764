/*
 * Runs the crossword-solving screen. initCrossword loads one crossword on a background job, fills
 * its cells from its words, then draws it in CrosswordView on the main thread. CrosswordView
 * callbacks and hint dialog actions write the crossword back through saveCrossword, which also
 * saves on a background job and returns to the main thread. The zoom scale lives in local storage,
 * so it carries over between sessions. Keep-screen-on is switched on in onCreate and off again in
 * onDestroy.
 */
package com.norsarix.crosswordgenerator.ui.screens.crossword

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.norsarix.crosswordgenerator.R
import com.norsarix.crosswordgenerator.data.db.models.Crossword
import com.norsarix.crosswordgenerator.ui.dialogs.HintsDialogFragment
import com.norsarix.crosswordgenerator.ui.screens.base.BaseActivity
import com.norsarix.crosswordgenerator.ui.views.CrosswordView
import com.norsarix.crosswordgenerator.utils.WindowUtils

class CrosswordActivity : BaseActivity() {
    private val crosswordView by lazy { findViewById<CrosswordView>(R.id.crossword) }
    /**
     * Stays null until the background load finishes, and stays null if no crossword is found, so
     * every use goes through a safe call.
     */
    private var crossword: Crossword? = null
    /**
     * A value of 0 means no "id" extra was passed; initCrossword then loads the most recent
     * crossword instead.
     */
    private var crosswordId: Long = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_crossword)

        initToolbar(true)
        initCrossword()
        initListener()

        WindowUtils.setKeepScreenOn(this, true)
    }

    fun initListener() {
        crosswordView.setListener(object : CrosswordView.Listener {
            override fun onSelectCell() {
            }

            override fun onCorrectFilled() {
                // The filled check grants the reward only once per crossword, and is false while
                // no crossword is loaded. For example, 3 hints plus a width of 10 gives 13.
                if (crossword?.filled == false) {
                    var reward = injection.localStorage.hintsCount
                    reward += (crossword?.width ?: 0)
                    injection.localStorage.hintsCount = reward

                    findViewById<LottieAnimationView>(R.id.animation_finish).playAnimation()

                    crossword?.filled = true
                    // Saving the filled flag stops a reload of this crossword from granting the
                    // reward again.
                    saveCrossword {}
                    // Rebuilding the menu refreshes the hint badge with the new count.
                    invalidateOptionsMenu()
                }
            }

            override fun onEnterWord() {
                saveCrossword {}
            }
        })
    }

    fun initCrossword() {
        crosswordId = intent.getLongExtra("id", 0)
        runBackgroundJob {
            val dao = injection.database.crosswordDao()

            crossword = if (crosswordId == 0L) {
                dao.getLastWithRelated()
            } else {
                dao.getByIdWithRelated(crosswordId)
            }

            // Takes a non-null local copy of the crossword; if none was found, the job stops and
            // the view stays undrawn.
            val crossword = crossword ?: return@runBackgroundJob
            // Cells are filled from the words before drawing, so the view gets a complete grid.
            crossword.fillCellsByWords()

            // Title and view updates must run on the main thread.
            runMainJob {
                title = getString(R.string.title_crossword) + " #" + crossword.id
                crosswordView.setScale(injection.localStorage.scale)
                crosswordView.draw(crossword)
            }
        }
    }

    /**
     * onSuccess runs on the main thread after the save job, even when there was no crossword to
     * save.
     */
    fun saveCrossword(onSuccess: () -> Unit) {
        runBackgroundJob {
            //Save to database
            crossword?.let {
                injection.database.crosswordDao().saveWithRelated(it)
            }

            logger.d("Saved crossword")

            runMainJob {
                onSuccess()
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_crossword, menu)

        val hintsMenu = menu.findItem(R.id.action_hint)
        val view = hintsMenu.actionView
        val textBadge = view?.findViewById<TextView>(R.id.txt_badge)
        // The badge is set only here, so it updates whenever invalidateOptionsMenu rebuilds the
        // menu.
        textBadge?.text = hintsCount.toString()
        // The custom action view takes the click itself, so it is passed on to the normal menu
        // handling.
        view?.setOnClickListener {
            onOptionsItemSelected(hintsMenu)
        }

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_zoom_in -> {
                var scale = injection.localStorage.scale
                // Each step multiplies the scale by 1.5 (1.0 becomes 1.5, then 2.25), and zoom out
                // divides it by 1.5. One step in and one out gives back roughly the starting
                // scale.
                scale *= 1.5f

                injection.localStorage.scale = scale

                crosswordView.setScale(scale)
                crosswordView.draw(crossword)

                return true
            }
            R.id.action_zoom_out -> {
                var scale = injection.localStorage.scale
                scale /= 1.5f

                injection.localStorage.scale = scale

                crosswordView.setScale(scale)
                crosswordView.draw(crossword)

                return true
            }
            R.id.action_hint -> {
                // The two flags are read from the view's current state when the dialog opens.
                HintsDialogFragment
                    .launch(this, crosswordView.isCellForHint(), crosswordView.isWordForHint(),
                        object : HintsDialogFragment.OnClickDialogListener {
                            override fun onShowCell() {
                                // Each callback rebuilds the menu so the badge shows the changed
                                // hint count.
                                invalidateOptionsMenu()
                                crosswordView.hintSelectedCell()
                                saveCrossword {}
                            }

                            override fun onShowWord() {
                                invalidateOptionsMenu()
                                crosswordView.hintSelectedWord()
                                saveCrossword {}
                            }

                            override fun onShowAds() {
                                invalidateOptionsMenu()
                            }

                        })
                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        // Clears word selection first, so the saved grid image shows no highlighted words.
        crosswordView.unselectAllWords()
        // An image is saved only if a crossword was loaded.
        crossword?.saveImage(crosswordView.getGridView())

        WindowUtils.setKeepScreenOn(this, false)

        super.onDestroy()
    }
}
