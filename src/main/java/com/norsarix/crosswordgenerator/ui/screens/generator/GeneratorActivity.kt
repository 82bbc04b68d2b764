/*
 * Lets the user pick a dictionary and a square grid size, then generates a crossword in the
 * background, saves it and opens the crossword screen with the saved id. The selection indices are
 * shared state: dialog callbacks write them, and generateCrossword and getSize read them. Views
 * are found lazily, so the layout must be set before any of them is used. Dictionaries load off
 * the main thread, and only then are the dictionary row and generate button made clickable.
 */
package com.norsarix.crosswordgenerator.ui.screens.generator

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.norsarix.crosswordgenerator.R
import com.norsarix.crosswordgenerator.data.db.models.Dictionary
import com.norsarix.crosswordgenerator.data.db.models.Generator
import com.norsarix.crosswordgenerator.extensions.filterCurrentLanguage
import com.norsarix.crosswordgenerator.extensions.getDictionaryIdByPosition
import com.norsarix.crosswordgenerator.ui.dialogs.SelectDialogFragment
import com.norsarix.crosswordgenerator.ui.screens.base.BaseActivity
import com.norsarix.crosswordgenerator.ui.screens.crossword.CrosswordActivity

class GeneratorActivity : BaseActivity() {

    /**
     * Each view is looked up on first access, which only works once setContentView has run in
     * onCreate.
     */
    private val btnGenerate: Button by lazy { findViewById(R.id.btn_generate) }
    private val progressGenerate: ProgressBar by lazy { findViewById(R.id.progress_generate) }
    private val layoutDictionary: View by lazy { findViewById(R.id.layout_dictionary) }
    private val layoutSize: View by lazy { findViewById(R.id.layout_size) }
    private val layoutCustomSize: View by lazy { findViewById(R.id.layout_custom_size) }
    private val txtDictionary: TextView by lazy { findViewById(R.id.txt_dictionary) }
    private val txtSize: TextView by lazy { findViewById(R.id.txt_size) }
    private val txtCustomSize: TextView by lazy { findViewById(R.id.txt_custom_size) }
    private val imgProgress: ImageView by lazy { findViewById(R.id.img_progress) }

    /**
     * Index into the filtered dictionaries list; 0 is the first dictionary for the current
     * language.
     */
    private var selectedDictionary = 0
    /**
     * Index into sizes; 1 is the normal preset, which getSize turns into 15.
     */
    private var selectedSize = 1
    /**
     * Index into customSizes, not a size itself: index 8 is 10, shown as "10x10".
     */
    private var selectedCustomSize = 8

    private lateinit var dictionaries: List<Dictionary>

    /**
     * Holds 49 values, so index i stands for an i+2 by i+2 grid.
     */
    private val customSizes = (2..50).toList()
    // Size option labels; the last one enables the custom size row
    private val sizes = listOf(
        R.string.label_size_small,
        R.string.label_size_normal,
        R.string.label_size_large,
        R.string.label_size_huge,
        R.string.label_size_custom)

    /**
     * The layout is set before initViews because the lazy views need it, and initDictionaries then
     * starts the asynchronous load.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_generator)
        initToolbar(true)
        initViews()
        initDictionaries()
        // When ads is null, no banner is set up.
        ads?.initBanner()
    }

    fun initViews() {
        progressGenerate.visibility = View.GONE
        layoutCustomSize.visibility = View.GONE
        txtSize.text = getString(sizes[selectedSize])
        txtCustomSize.text = "${customSizes[selectedCustomSize]}x${customSizes[selectedCustomSize]}"
        layoutSize.setOnClickListener {
            val title = getString(R.string.title_size)
            val items = sizes.map { getString(it) }.toTypedArray()
            val selected = selectedSize
            // The dialog returns the chosen position, which matches sizes because items were built
            // from it in the same order.
            SelectDialogFragment.launch(this, title, items, selected) {
                selectedSize = it
                txtSize.text = getString(sizes[selectedSize])
                // Index 4 is the custom entry. Hiding the row again keeps selectedCustomSize, but
                // getSize only reads it for that index.
                layoutCustomSize.visibility = if (selectedSize == 4)
                    View.VISIBLE else View.GONE
            }
        }
        layoutCustomSize.setOnClickListener {
            val title = getString(R.string.label_size_custom)
            val items = customSizes.map { "${it}x${it}" }.toTypedArray()
            val selected = selectedCustomSize
            SelectDialogFragment.launch(this, title, items, selected) {
                selectedCustomSize = it
                txtCustomSize.text = "${customSizes[selectedCustomSize]}x${customSizes[selectedCustomSize]}"
            }
        }
    }

    private fun initDictionaries() {
        runBackgroundJob {
            // Assigned on a background thread. The dictionary row's and the generate button's
            // click listeners are attached only after this, so neither reads the list before it
            // is set.
            dictionaries = injection.database.dictionaryDao()
                .getAll().filterCurrentLanguage()
            // The label and listeners are views, so they are set on the main thread after the list
            // exists.
            runMainJob {
                txtDictionary.text = dictionaries[selectedDictionary].name
                btnGenerate.setOnClickListener { generateCrossword() }
                layoutDictionary.setOnClickListener {
                    val title = getString(R.string.title_dictionary)
                    val items = dictionaries.map {
                        "${it.name} (${it.language.uppercase()} - ${it.wordsCount})" }.toTypedArray()
                    val selected = selectedDictionary
                    SelectDialogFragment.launch(this, title, items, selected) {
                        this.selectedDictionary = it
                        txtDictionary.text = dictionaries[selectedDictionary].name
                    }
                }
            }
        }
    }

    fun generateCrossword() {
        val size = getSize()
        imgProgress.visibility = View.GONE
        progressGenerate.visibility = View.VISIBLE
        // The id is resolved before the background job starts, so a later selection change does
        // not alter the dictionary used.
        val dictionaryId = dictionaries.getDictionaryIdByPosition(selectedDictionary)
        runOneBackgroundJob {
            // If no dictionary is found for the id, nothing is generated and the main-thread block
            // never runs.
            injection.database.dictionaryDao().getById(dictionaryId)?.let {
                // Width and height are both size, so the grid is always square.
                val crossword = Generator(size, size, it).execute()
                // The id returned by saving is passed to the crossword screen as the "id" extra.
                val crosswordId = injection.database.crosswordDao().saveWithRelated(crossword)
                runMainJob {
                    progressGenerate.visibility = View.GONE
                    imgProgress.visibility = View.VISIBLE
                    startActivity(Intent(this, CrosswordActivity::class.java)
                        .putExtra("id", crosswordId))
                }
            }
        }
    }

    /**
     * Maps presets 0 to 3 onto 5, 15, 20 and 30, and any other index onto the custom value; for
     * example, index 4 with selectedCustomSize 8 gives 10.
     */
    fun getSize() = when (selectedSize) {
        0 -> 5
        1 -> 15
        2 -> 20
        3 -> 30
        else -> customSizes[selectedCustomSize]
    }
}
