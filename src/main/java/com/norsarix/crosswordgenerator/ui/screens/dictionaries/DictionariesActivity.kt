/*
 * Lists the user's dictionaries and lets them open, download words for, import into, create, edit
 * and delete them. The `dictionaries` list is re-read from `dictionariesRepository` on a
 * background job whenever the screen resumes, and handed to the adapter on the main thread.
 * Adapter taps and context-menu items are routed to methods that either launch another screen or
 * open a dialog. Each dialog's callback writes to the database and then updates the adapter.
 */
package com.norsarix.crosswordgenerator.ui.screens.dictionaries

import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.norsarix.crosswordgenerator.R
import com.norsarix.crosswordgenerator.data.db.models.Dictionary
import com.norsarix.crosswordgenerator.extensions.getDictionaryById
import com.norsarix.crosswordgenerator.ui.dialogs.ConfirmDialogFragment
import com.norsarix.crosswordgenerator.ui.dialogs.DictionaryDialogFragment
import com.norsarix.crosswordgenerator.ui.screens.base.BaseActivity
import com.norsarix.crosswordgenerator.ui.screens.dictionary_words.DictionaryWordsActivity
import com.norsarix.crosswordgenerator.ui.screens.import_dictionary.ImportDictionaryActivity

class DictionariesActivity : BaseActivity() {

    /**
     * Null until `initAdapter` runs in `onCreate`, so the safe calls inside background jobs do
     * nothing before that.
     */
    var adapter: DictionariesAdapter? = null
    /**
     * Replaced with a fresh repository copy after each reload rather than edited in place, so
     * every reload passes the new list to the adapter through `setData`.
     */
    var dictionaries: MutableList<Dictionary> = mutableListOf()

    private val recyclerView: RecyclerView by lazy {
        findViewById<RecyclerView>(R.id.rv_dictionaries)
    }

    private val fabAdd: FloatingActionButton by lazy {
        findViewById<FloatingActionButton>(R.id.fab_add)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dictionaries)
        initToolbar(true)
        initList()
        initAdapter()
        initFab()
        ads?.initBanner()
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume, not only on creation, so the list is re-read each time this
        // screen returns to the foreground.
        initDictionaries()
    }

    fun initFab() {
        // id 0 opens the dialog for a new dictionary
        fabAdd.setOnClickListener { showEditDialog(0L) }
    }

    private fun initDictionaries() {
        runOneBackgroundJob {
            dictionaries = dictionariesRepository.getAllDictionaries().toMutableList()
            runMainJob { adapter?.setData(dictionaries) }
        }
    }

    fun initList() {
        recyclerView.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
    }

    fun initAdapter() {
        adapter = DictionariesAdapter(this, dictionaries, object : DictionariesAdapter.OnItemClickListener {
            override fun onClick(id: Long) = showDictionary(id)

            override fun onLoadClick(id: Long) = loadDictionary(id)

            // Returns true only for the three menu ids handled here, and false for any other id,
            // so the menu event is reported as not consumed.
            override fun onContextClick(id: Long, itemId: Int): Boolean {
                when (itemId) {
                    R.id.action_import -> showImportDictionary(id)
                    R.id.action_edit -> showEditDialog(id)
                    R.id.action_delete -> showDeleteDialog(id)
                    else -> return false
                }
                return true
            }
        })
        recyclerView.adapter = adapter
    }

    private fun loadDictionary(id: Long) {
        // The lookup runs before the job starts, and an unknown id makes the job return without
        // doing anything.
        val dictionary = dictionaries.firstOrNull { it.id == id }
        runOneBackgroundJob {
            if (dictionary == null) return@runOneBackgroundJob

            // The flag is set on the object held in the current list, so the first `setData` shows
            // the loading state while the download runs. The list is then replaced by a fresh copy
            // from the repository.
            dictionary.isLoading = true
            runMainJob { adapter?.setData(dictionaries) }
            dictionariesRepository.loadServerDictionaryWords(dictionary)
            dictionary.isLoading = false

            dictionaries = dictionariesRepository.getAllDictionaries().toMutableList()
            runMainJob { adapter?.setData(dictionaries) }
        }
    }

    private fun showImportDictionary(id: Long) {
        ImportDictionaryActivity.launch(this, id)
    }

    fun deleteDictionary(id: Long) {
        // Only a dictionary found in the current list is deleted, and an unknown id does nothing.
        val dictionary = dictionaries.getDictionaryById(id)
        if (dictionary != null) {
            runBackgroundJob {
                injection.database.dictionaryDao().deleteWithRelated(dictionary)
                dictionaries = dictionariesRepository.getAllDictionaries().toMutableList()
                runMainJob { adapter?.setData(dictionaries) }
            }
        }
    }

    fun editDictionary(dictionary: Dictionary) {
        // Keeps the stored id, version and word count on the object coming from the dialog. For
        // example, the add button passes id 0, so no existing entry is matched and the id stays 0.
        // That leads to an insert, and the id returned by the DAO is assigned to the object.
        val existing = dictionaries.getDictionaryById(dictionary.id)
        if (existing != null) {
            dictionary.id = existing.id
            dictionary.version = existing.version
            dictionary.wordsCount = existing.wordsCount
        }

        runBackgroundJob {
            if (dictionary.id == 0L) {
                dictionary.id = injection.database.dictionaryDao().insert(dictionary)
                runMainJob { adapter?.onInserted(dictionary) }
            } else {
                injection.database.dictionaryDao().update(dictionary)
                runMainJob { adapter?.onUpdated(dictionary) }
            }
        }
    }

    fun showDictionary(id: Long) {
        val dictionary = dictionaries.firstOrNull { it.id == id }
        // Dictionaries whose `canEdit()` is false do not open the words screen.
        if (dictionary != null && dictionary.canEdit()) {
            val intent = Intent(this, DictionaryWordsActivity::class.java).putExtra("id", id)
            startActivity(intent)
        }
    }

    fun showDeleteDialog(id: Long) {
        val args = Bundle()
        args.putString("title", getString(R.string.action_delete) + " ?")
        val dialog = ConfirmDialogFragment()
        dialog.arguments = args
        dialog.setOnClickDialogListener(object : ConfirmDialogFragment.OnClickDialogListener {
            override fun onPositiveClick() = deleteDictionary(id)

            override fun onNegativeClick() {}
        })
        dialog.show(supportFragmentManager, "delete_dictionary")
    }

    fun showEditDialog(id: Long) {
        // For a new dictionary (id 0) no entry is found, so `name` and `language` are put as null.
        val dictionary = dictionaries.getDictionaryById(id)
        val args = Bundle()
        args.putString("name", dictionary?.name)
        args.putString("language", dictionary?.language)
        val dialog = DictionaryDialogFragment()
        dialog.arguments = args
        dialog.setOnCompleteListener(object : DictionaryDialogFragment.OnCompleteListener {
            override fun onComplete(dictionary: Dictionary, success: Boolean) {
                if (success) {
                    // The id is written onto the dialog's result so that `editDictionary` can
                    // choose between insert (0) and update.
                    dictionary.id = id
                    editDictionary(dictionary)
                }
            }
        })
        dialog.show(supportFragmentManager, "edit_dictionary")
    }

}
