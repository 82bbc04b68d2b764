/*
 * Lists, adds, edits, deletes and searches the words of one dictionary, whose id comes from the
 * launching intent. onCreate must set up the list and adapter before loading data, because each
 * background load hands its result to the adapter. Database work runs inside runBackgroundJob, and
 * view updates run inside runMainJob, ending with checkEmptyData. The words field is shared state:
 * each load replaces it, and every id lookup reads it. Edits go from showEditDialog to editWord,
 * and deletes go from the context menu to showDeleteDialog and then deleteDictionaryWord.
 */
package com.norsarix.crosswordgenerator.ui.screens.dictionary_words

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.norsarix.crosswordgenerator.R
import com.norsarix.crosswordgenerator.data.db.models.DictionaryWord
import com.norsarix.crosswordgenerator.extensions.getDictionaryWordById
import com.norsarix.crosswordgenerator.ui.dialogs.ConfirmDialogFragment
import com.norsarix.crosswordgenerator.ui.dialogs.DictionaryWordDialogFragment
import com.norsarix.crosswordgenerator.ui.dialogs.HintsDialogFragment
import com.norsarix.crosswordgenerator.ui.screens.base.BaseActivity

class DictionaryWordsActivity : BaseActivity() {
    private val recyclerView by lazy { findViewById<RecyclerView>(R.id.rv_dictionary_words) }
    private val fabAdd by lazy { findViewById<FloatingActionButton>(R.id.fab_add) }
    private val layoutEmpty by lazy { findViewById<View>(R.id.layout_empty) }

    private var layoutManager: RecyclerView.LayoutManager? = null
    var adapter: DictionaryWordsAdapter? = null

    /**
     * Stays 0 until initDictionaryWords reads the intent; every insert and query uses it.
     */
    var dictionaryId: Long = 0L
    /**
     * Holds the currently shown, possibly filtered, list, so an id lookup finds only words that
     * are currently visible.
     */
    var words: MutableList<DictionaryWord> = mutableListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_dictionary_words)

        initToolbar(true)
        // The adapter must exist before initDictionaryWords posts its result; otherwise
        // adapter?.setData would be skipped and the list would stay empty.
        initList()
        initAdapter()
        initDictionaryWords()
        initFab()

        // ads is nullable, so the banner is set up only when it exists.
        ads?.initBanner()
    }

    fun initFab() {
        fabAdd.setOnClickListener {
            // Id 0 opens an empty dialog, and its result has id 0, so editWord inserts it as a new
            // row.
            showEditDialog(0)
        }
    }

    private fun initDictionaryWords() {
        // A missing "id" extra falls back to 0.
        dictionaryId = intent.getLongExtra("id", 0)

        runBackgroundJob {
            words = injection.database.dictionaryWordDao().getByDictionaryId(dictionaryId).toMutableList()

            runMainJob {
                adapter?.setData(words)
                checkEmptyData()
            }
        }
    }

    fun initList() {
        layoutManager = LinearLayoutManager(this)
        recyclerView.layoutManager = layoutManager
        recyclerView.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
    }

    fun initAdapter() {
        // The adapter starts with the initial empty list. The context menu handles only delete and
        // returns false for any other item, so that item is not consumed.
        adapter = DictionaryWordsAdapter(words, object: DictionaryWordsAdapter.OnItemClickListener {
            override fun onClick(id: Long) {
                showEditDialog(id)
            }

            override fun onContextClick(id: Long, itemId: Int): Boolean {
                when (itemId) {
                    R.id.action_delete -> {
                        showDeleteDialog(id)
                        return true
                    }
                }

                return false
            }
        })

        recyclerView.adapter = adapter
    }

    /**
     * A word that is not in the current list, for example one hidden by the filter, is silently
     * not deleted.
     */
    fun deleteDictionaryWord(id: Long) {
        val word = words.getDictionaryWordById(id)

        if (word != null) {
            runBackgroundJob {
                injection.database.dictionaryWordDao().deleteWithRelated(word)

                runMainJob {
                    adapter?.onDeleted(word.id)
                    checkEmptyData()
                }
            }
        }
    }

    /**
     * When the list already has this id, the stored id, dictionaryId and active flag are copied
     * over, so an edit from the dialog keeps the row's active state. After that, id 0 means insert
     * and any other id means update.
     */
    fun editWord(word: DictionaryWord) {
        val existing = words.getDictionaryWordById(word.id)

        if (existing != null) {
            word.id = existing.id
            word.dictionaryId = existing.dictionaryId
            word.active = existing.active
        }

        runBackgroundJob {
            if (word.id == 0L) {
                // Stores the id the DAO returns, so the adapter and later lookups see the real row
                // id.
                word.id = injection.database.dictionaryWordDao().insertWithRelated(word)

                runMainJob {
                    adapter?.onInserted(word)
                    checkEmptyData()
                }
            } else {
                injection.database.dictionaryWordDao().update(word)

                runMainJob {
                    adapter?.onUpdated(word)
                    checkEmptyData()
                }
            }
        }
    }

    /**
     * Passes the existing text and value as "word" and "value" arguments. For id 0, or an id not
     * in the list, both arguments are null.
     */
    fun showEditDialog(id: Long) {
        val word = words.getDictionaryWordById(id)

        val data = Bundle()
        data.putString("word", word?.word)
        data.putString("value", word?.value)

        val dialog = DictionaryWordDialogFragment()
        dialog.arguments = data
        dialog.setOnCompleteListener(object: DictionaryWordDialogFragment.OnCompleteListener {
            override fun onComplete(word: DictionaryWord, success: Boolean) {
                // A cancelled dialog or blank text saves nothing. The screen, not the dialog,
                // supplies the id and dictionaryId.
                if (success && word.word.isNotBlank()) {
                    word.id = id
                    word.dictionaryId = dictionaryId

                    editWord(word)
                }
            }
        })
        dialog.show(supportFragmentManager, "edit_dictionary")
    }

    fun showDeleteDialog(id: Long) {
        val params = Bundle()
        // The title is the delete action text followed by " ?". Only the positive button deletes.
        params.putString("title", "${getString(R.string.action_delete)} ?")

        val dialog = ConfirmDialogFragment()
        dialog.arguments = params
        dialog.setOnClickDialogListener(object : ConfirmDialogFragment.OnClickDialogListener {
            override fun onPositiveClick() {
                deleteDictionaryWord(id)
            }

            override fun onNegativeClick() {

            }
        })
        dialog.show(supportFragmentManager, "delete_dictionary_word")
    }

    /**
     * An empty filter reloads the whole dictionary, and any other filter uses the DAO's filtered
     * query. Either result replaces words.
     */
    private fun updateData(filter: String = "") {
        runBackgroundJob {
            val dao = injection.database.dictionaryWordDao()
            words = if (filter.isEmpty()) {
                dao.getByDictionaryId(dictionaryId)
            } else {
                dao.getByDictionaryIdAndFilter(dictionaryId, filter)
            }.toMutableList()

            runMainJob {
                adapter?.setData(words)
                checkEmptyData()
            }
        }
    }

    /**
     * Example: 3 words show the list and set the title to the words title plus " (3)". With none,
     * the empty layout shows and the count is left off the title. It is only called from
     * main-thread jobs.
     */
    internal fun checkEmptyData() {
        layoutEmpty.visibility = if (words.isEmpty()) View.VISIBLE else View.GONE
        recyclerView.visibility = if (words.isEmpty()) View.GONE else View.VISIBLE
        title = getString(R.string.title_words) + (if (words.isEmpty()) "" else " (${words.size})")
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_dictionary_words, menu)

        // The hint item uses a custom action view with a badge that shows hintsCount. Its click is
        // forwarded to onOptionsItemSelected, since a custom action view does not trigger the item
        // by itself.
        val item = menu.findItem(R.id.action_hint)
        val menuView = item.actionView
        val textBadge = menuView?.findViewById<TextView>(R.id.txt_badge)
        textBadge?.text = hintsCount.toString()
        menuView?.setOnClickListener { onOptionsItemSelected(item) }

        val searchView = menu.findItem(R.id.action_search).actionView as SearchView
        searchView.setOnQueryTextListener(object: SearchView.OnQueryTextListener{
            override fun onQueryTextChange(newText: String?): Boolean {
                // Every text change starts a reload, and a null text counts as empty, which shows
                // the full list.
                updateData(newText ?: "")
                return true
            }

            override fun onQueryTextSubmit(query: String?): Boolean {
                return true
            }
        })

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_search -> {
                return true
            }

            R.id.action_hint -> {
                // Every hints callback invalidates the menu, so onCreateOptionsMenu runs again and
                // the badge shows the new hintsCount.
                HintsDialogFragment.launch(this, false, false, object: HintsDialogFragment.OnClickDialogListener {
                    override fun onShowAds() {
                        invalidateOptionsMenu()
                    }

                    override fun onShowWord() {
                        invalidateOptionsMenu()
                    }

                    override fun onShowCell() {
                        invalidateOptionsMenu()
                    }
                })
                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }
}
