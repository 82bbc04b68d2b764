/*
 * Provides a shared base for screens. It sets up the toolbar and navigation drawer, sends drawer
 * choices to other screens, runs background and main-thread coroutines, wraps runtime permission
 * requests, and shows the stored hint count as a menu badge. Subclasses call initToolbar after
 * their layout exists, because it finds toolbar, drawer_layout and nav_view by id. Background work
 * runs on Dispatchers.IO and hands results back through runMainJob, whose coroutines onDestroy
 * cancels together with the single replaceable job. The hint count lives in LocalStorage, and
 * whenever the menu is invalidated, onCreateOptionsMenu reads it again.
 */
package com.norsarix.crosswordgenerator.ui.screens.base

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.navigation.NavigationView
import com.norsarix.crosswordgenerator.MainApplication
import com.norsarix.crosswordgenerator.R
import com.norsarix.crosswordgenerator.data.local.LocalStorage
import com.norsarix.crosswordgenerator.data.repositories.DictionariesRepository
import com.norsarix.crosswordgenerator.injection.AppInjection
import com.norsarix.crosswordgenerator.models.ads.Ads
import com.norsarix.crosswordgenerator.ui.dialogs.HintsDialogFragment
import com.norsarix.crosswordgenerator.ui.screens.crossword.CrosswordActivity
import com.norsarix.crosswordgenerator.ui.screens.crosswords.CrosswordsActivity
import com.norsarix.crosswordgenerator.ui.screens.dictionaries.DictionariesActivity
import com.norsarix.crosswordgenerator.ui.screens.generator.GeneratorActivity
import com.norsarix.crosswordgenerator.ui.screens.main.MainActivity
import com.norsarix.crosswordgenerator.utils.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch

open class BaseActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {

    /**
     * Makes the toolbar the action bar with an up arrow. Its navigation icon acts as back, so it
     * closes an open drawer first and otherwise leaves the screen.
     */
    fun initToolbar() {
        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)

        if (supportActionBar != null) {
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }

        toolbar?.setNavigationOnClickListener { onBackPressed() }
    }

    /**
     * Order matters here. With a back button, the toggle is built without the toolbar, so
     * initToolbar's back listener stays, and the locked drawer cannot be swiped open. Without one,
     * initToolbar runs first so that toolbar is non-null when passed to the toggle, which then
     * takes over the navigation icon.
     */
    fun initToolbar(withBackButton: Boolean) {

        if (withBackButton) {

            initNavigationDrawer(false)
            initToolbar()
            drawer?.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)

        } else {

            initToolbar()
            initNavigationDrawer(true)

        }

    }

    private fun initNavigationDrawer(withToolbar: Boolean) {
        drawer = findViewById(R.id.drawer_layout) as DrawerLayout
        val toggle = if (withToolbar)
            ActionBarDrawerToggle(this, drawer, toolbar, R.string.action_open, R.string.action_close)
        else
            ActionBarDrawerToggle(this, drawer, R.string.action_open, R.string.action_close)

        drawer?.addDrawerListener(toggle)
        // syncState makes the toggle's icon match the drawer's current open or closed state.
        toggle.syncState()

        val navigationView = findViewById(R.id.nav_view) as NavigationView
        navigationView.setNavigationItemSelectedListener(this)
    }

    val injection: AppInjection = MainApplication.injection
    protected val logger: Logger = injection.logger
    val dictionariesRepository: DictionariesRepository = injection.dictionariesRepository

    /**
     * These jobs are not kept, so onDestroy does not cancel them.
     */
    fun runBackgroundJob(job: suspend () -> Unit) {
        GlobalScope.launch(Dispatchers.IO) {
            job()
        }
    }

    private var oneBgJob : Job? = null
    /**
     * Cancels the previous job before launching, so earlier work that checks for cancellation
     * gives way to the latest request.
     */
    fun runOneBackgroundJob(job: suspend () -> Unit) {
        oneBgJob?.let {
            it.cancel()
        }
        oneBgJob = GlobalScope.launch(Dispatchers.IO) {
            job()
        }
    }

    /**
     * Runs on the main thread in uiScope. onDestroy cancels that scope's children, so queued UI
     * work stops with the activity.
     */
    fun runMainJob(job: () -> Unit) {
        uiScope.launch(Dispatchers.Main) {
            job()
        }
    }

    /**
     * Registered while the activity is created, since AndroidX refuses a registration once it has
     * started; each request sets the answer's handler.
     */
    private var onPermissionResult: (Boolean) -> Unit = {}
    private val permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) {
        onPermissionResult(it)
    }

    /**
     * If the permission is already granted, onSuccess runs at once and nothing is launched.
     * Otherwise the shared handler is replaced, so a second request made before the first answer
     * overwrites the first request's callbacks.
     */
    protected fun requestPermission(
        permission: String,
        onSuccess: () -> Unit,
        onFailure: () -> Unit = {}
    ) {

        if (ContextCompat.checkSelfPermission(
                this,
                permission
            ) == PackageManager.PERMISSION_GRANTED
        ) {

            onSuccess()

        } else {

            onPermissionResult = { isGranted ->

                if (isGranted) {
                    onSuccess()
                } else {
                    onFailure()
                }

            }
            permissionLauncher.launch(permission)

        }
    }

    var ads: Ads? = null


    /**
     * uiJob is the parent of uiScope. cancelChildren in onDestroy stops its coroutines but leaves
     * uiJob itself active.
     */
    private val uiJob = Job()
    private val uiScope = CoroutineScope(Dispatchers.Main + uiJob)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs after super.onCreate so the activity is initialised before it is passed to
        // Ads.create.
        ads = Ads.create(this, logger)
    }


    override fun onDestroy() {
        oneBgJob?.cancel()
        uiScope.coroutineContext.cancelChildren()
        super.onDestroy()
    }

    override fun onBackPressed() {

        if (drawer?.isDrawerOpen(GravityCompat.START) == true) {
            drawer?.closeDrawer(GravityCompat.START)
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Each entry opens its screen unless the current activity already is that type. Returning true
     * marks the item as handled.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {
            R.id.nav_new_crossword -> {
                if (this !is GeneratorActivity) {
                    val intent = Intent(this, GeneratorActivity::class.java)
                    startActivity(intent)
                }
            }
            R.id.nav_home -> {
                if (this !is MainActivity) {
                    val intent = Intent(this, MainActivity::class.java)
                    startActivity(intent)
                }
            }
            R.id.nav_last_crossword -> {

                if (this !is CrosswordActivity) {

                    // Counts stored crosswords off the main thread. With a count of 0 it opens
                    // GeneratorActivity, and with a count of 3 it opens CrosswordActivity.
                    runBackgroundJob {
                        val count = injection.database.crosswordDao().getAll().size
                        runMainJob {
                            // Inside these lambdas, this still refers to the activity, which
                            // serves as the Intent's context.
                            val intent = Intent(this, if (count > 0) CrosswordActivity::class.java else GeneratorActivity::class.java)
                            startActivity(intent)
                        }
                    }
                }

            }
            R.id.nav_crosswords -> {
                if (this !is CrosswordsActivity) {
                    val intent = Intent(this, CrosswordsActivity::class.java)
                    startActivity(intent)
                }
            }
            R.id.nav_dictionaries -> {
                if (this !is DictionariesActivity) {
                    val intent = Intent(this, DictionariesActivity::class.java)
                    startActivity(intent)
                }
            }
        }

        // The drawer closes right away, before the background count for the last-crossword entry
        // finishes.
        drawer?.closeDrawer(GravityCompat.START)

        return true
    }



    protected var toolbar : Toolbar? = null
    protected var drawer : DrawerLayout? = null

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_main, menu)
        val item = menu.findItem(R.id.action_hint)
        // The hint item uses a custom action view with a badge text view, which is filled from the
        // stored count on every menu rebuild.
        val view = item.actionView?.findViewById<TextView>(R.id.txt_badge)
        view?.text = hintsCount.toString()
        // Clicks on a custom action view are not routed to onOptionsItemSelected, so they are
        // forwarded by hand.
        item.actionView?.setOnClickListener {
            onOptionsItemSelected(item)
        }
        return true
    }

    /**
     * Each get or set builds a new LocalStorage, so the value is never cached here.
     */
    protected var hintsCount : Int
        get() = LocalStorage(this).hintsCount
        set(value) {
            LocalStorage(this).hintsCount = value
        }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle item selection
        return when (item.itemId) {
            R.id.action_hint -> {
                // Every dialog callback invalidates the menu, so onCreateOptionsMenu rewrites the
                // badge with the updated count.
                HintsDialogFragment.launch(this, false, false, object : HintsDialogFragment.OnClickDialogListener {
                    override fun onShowAds() {
                        invalidateOptionsMenu()
                    }

                    override fun onShowCell() {
                        invalidateOptionsMenu()
                    }

                    override fun onShowWord() {
                        invalidateOptionsMenu()
                    }
                })
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onResume() {
        super.onResume()
        // Rebuilds the menu on return, so the badge picks up hint count changes made on other
        // screens.
        invalidateOptionsMenu()
    }

}
