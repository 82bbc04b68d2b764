/*
 * Lets the user pick a text file and turn it into the words of one dictionary, with each word and
 * its hint taken from a regular expression match. onCreate loads the dictionary by the id passed
 * through launch. Once it is loaded, initViews wires the buttons and the pattern field. The file
 * picker returns through onActivityResult, which stores the uri and enables the buttons only after
 * read permission is granted. Both test and import read the file with getData and parse it with
 * getWords on a background job, then show the word count in a toast on the main thread.
 */
package com.norsarix.crosswordgenerator.ui.screens.import_dictionary

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Toast
import androidx.room.withTransaction
import com.norsarix.crosswordgenerator.R
import com.norsarix.crosswordgenerator.data.db.models.Dictionary
import com.norsarix.crosswordgenerator.data.db.models.DictionaryWord
import com.norsarix.crosswordgenerator.models.ads.Ads
import com.norsarix.crosswordgenerator.ui.screens.base.BaseActivity
import com.norsarix.crosswordgenerator.utils.ShareUtils
import java.io.BufferedReader
import java.io.InputStreamReader
import java.util.Locale
import java.util.regex.PatternSyntaxException

class ImportDictionaryActivity : BaseActivity() {
    /* VIEWS */
    private val editRegexp: EditText by lazy { findViewById(R.id.edit_regexp) }
    private val imgSelectFile: ImageView by lazy { findViewById(R.id.img_select_file) }
    private val btnImport: Button by lazy { findViewById(R.id.btn_import) }
    private val btnTest: Button by lazy { findViewById(R.id.btn_test) }
    internal val progressBar: ProgressBar by lazy { findViewById(R.id.progress_bar) }
    /* PROPERTIES */
    private var dictionary: Dictionary? = null
    /**
     * Set only in onActivityResult after permission is granted, so the buttons that read it stay
     * disabled until then.
     */
    private var uri: Uri? = null

    /* ENTRY POINTS */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_import_dictionary)
        initToolbar(true)
        initData()
        ads?.initBanner()
    }

    private fun initData() {
        // A missing extra falls back to id 0.
        val dictionaryId = intent.getLongExtra(PARAM_DICTIONARY_ID, 0L)
        runBackgroundJob {
            dictionary = injection.database.dictionaryDao().getById(dictionaryId)

            runMainJob {
                initViews()
            }
        }
    }

    /* SETUP */
    internal fun initViews() {
        // Both buttons stay disabled until onActivityResult receives a file and permission, so the
        // uri lets below are only a second guard.
        btnImport.isEnabled = false
        btnTest.isEnabled = false
        imgSelectFile.setOnClickListener {
            val shareUtils = ShareUtils(logger)
            shareUtils.chooseFile(this, REQUEST_CODE)
        }
        btnImport.setOnClickListener {
            uri?.let {
                importWords(it)
            }
        }
        btnTest.setOnClickListener {
            uri?.let {
                testImport(it)
            }
        }
        editRegexp.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Each edit is written straight into the loaded dictionary, so the next test or
                // import uses the pattern exactly as typed and saves it with the dictionary.
                dictionary?.sourceRegexp = s.toString()
            }

            override fun afterTextChanged(s: Editable?) {

            }

        })
        // This runs after the watcher is attached, so onTextChanged fires and copies the default
        // pattern into a dictionary that had none.
        editRegexp.setText(dictionary?.sourceRegexp ?: DEFAULT_REGEXP)
    }

    /* BUSINESS LOGIC */
    private fun testImport(uri: Uri) {
        var wordsCount = 0

        progressBar.visibility = View.VISIBLE
        runOneBackgroundJob {
            dictionary?.let { dict ->
                injection.database.dictionaryDao().save(dict)
                wordsCount = getWords(dict, uri).size
            }

            runMainJob {
                Toast.makeText(
                    this,
                    getString(R.string.message_loaded_words, wordsCount),
                    Toast.LENGTH_LONG
                ).show()
                progressBar.visibility = View.GONE
            }
        }
    }

    private fun importWords(uri: Uri) {
        var wordsCount = 0

        progressBar.visibility = View.VISIBLE
        runOneBackgroundJob {
            dictionary?.let { dict ->
                injection.database.withTransaction {
                    val words = getWords(dict, uri)

                    if (words.isNotEmpty()) {
                        injection.database.dictionaryDao().save(dict)
                        injection.database.dictionaryWordDao().deleteByDictionaryId(dict.id)
                        injection.database.dictionaryWordDao().insert(words)
                        dict.wordsCount = words.size
                        wordsCount = dict.wordsCount
                        injection.database.dictionaryDao().save(dict)
                    }
                }
            }
            runMainJob {
                Toast.makeText(
                    this,
                    getString(R.string.message_loaded_words, wordsCount),
                    Toast.LENGTH_LONG
                ).show()
                progressBar.visibility = View.GONE
            }
        }
    }

    internal fun getWords(dictionary: Dictionary, uri: Uri): List<DictionaryWord> {
        // MULTILINE lets ^ and $ match at each line, so the default pattern reads one "word -
        // hint" entry per line.
        // An invalid pattern yields zero words, as an unreadable file does.
        val searchPattern = try {
            Regex(
                dictionary.sourceRegexp ?: DEFAULT_REGEXP,
                setOf(RegexOption.MULTILINE)
            )
        } catch (e: PatternSyntaxException) {
            logger.e(e)
            return emptyList()
        }

        val txt = getData(uri)
        val words = arrayListOf<DictionaryWord>()
        searchPattern.findAll(txt ?: "").forEach { m ->
            words.add(
                DictionaryWord(
                    dictionaryId = dictionary.id,
                    word = if (m.groups.size > 1) m.groups[1]?.value?.uppercase(Locale.ROOT) ?: "" else "",
                    value = if (m.groups.size > 2) m.groups[2]?.value ?: "" else ""
                )
            )
        }

        return words
    }

    /**
     * Reads the whole stream as text in the platform default charset. A failure to open or read is
     * logged and gives null, and so does a null stream; getWords treats null as empty text with no
     * matches.
     */
    private fun getData(uri: Uri): String? {
        logger.d("Use path $uri")
        try {
            applicationContext.contentResolver.openInputStream(uri)?.use { iStream ->
                return BufferedReader(InputStreamReader(iStream)).use { it.readText() }
            }
        } catch (e: Exception) {
            logger.e(e)
        }
        return null
    }

    /* EVENT LISTENERS */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful result for this screen's own request code that carries data is
        // handled. A cancelled picker leaves the previous uri and button state as they were.
        if (requestCode == REQUEST_CODE &&
            resultCode == RESULT_OK &&
            data != null
        ) {
            data.data?.let { fUri ->
                requestPermission(READ_EXTERNAL_STORAGE, onSuccess = {
                    uri = fUri
                    btnImport.isEnabled = true
                    btnTest.isEnabled = true
                })
            }
        }
    }

    companion object {
        private const val REQUEST_CODE = 5439
        /**
         * Group 1 is a run of word characters at a line start. Group 2 is the rest of the line
         * after a dash, with optional spaces on either side of the dash.
         */
        private const val DEFAULT_REGEXP = "^([\\w]+)\\s*-\\s*(.+)\$"
        private const val PARAM_DICTIONARY_ID = "dictionaryId"

        /**
         * The id passed here is the one initData looks up.
         */
        fun launch(context: Context, dictionaryId: Long) {
            context.startActivity(
                Intent(context, ImportDictionaryActivity::class.java)
                    .putExtra(PARAM_DICTIONARY_ID, dictionaryId)
            )
        }
    }
}
