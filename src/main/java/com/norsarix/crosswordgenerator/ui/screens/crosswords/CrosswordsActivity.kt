/*
 * Lists saved crosswords and lets the user open, share, delete or clear each one. Every onResume
 * reloads all crosswords with their related data from the database inside runBackgroundJob, then
 * inside runMainJob toggles the empty layout and hands the new list to CrosswordsAdapter. The
 * adapter's callbacks come back here: a tap opens CrosswordActivity, share runs at once, and
 * delete or clear first shows a ConfirmDialogFragment and calls the DAO only on its positive
 * button. After each setData the crosswords field and the adapter hold the same list, so a removal
 * made by the adapter is seen by lookups here.
 */
package com.norsarix.crosswordgenerator.ui.screens.crosswords

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import com.norsarix.crosswordgenerator.R
import com.norsarix.crosswordgenerator.data.db.models.Crossword
import com.norsarix.crosswordgenerator.extensions.getCrosswordById
import com.norsarix.crosswordgenerator.ui.dialogs.ConfirmDialogFragment
import com.norsarix.crosswordgenerator.ui.screens.base.BaseActivity
import com.norsarix.crosswordgenerator.ui.screens.crossword.CrosswordActivity
import com.norsarix.crosswordgenerator.utils.ShareUtils
import java.io.File

class CrosswordsActivity : BaseActivity() {

    /**
     * Starts empty and is replaced, not mutated, on each reload; the lookups in the action methods
     * search whichever list was loaded last.
     */
    private var crosswords: MutableList<Crossword> = mutableListOf()

    private var adapter: CrosswordsAdapter? = null

    private var layoutManager: RecyclerView.LayoutManager? = null

    private val layoutEmpty by lazy { findViewById<View>(R.id.layout_empty) }

    private val recyclerView by lazy { findViewById<RecyclerView>(R.id.rv_crosswords) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_crosswords)
        initToolbar(true)
        // The adapter is attached here with the still-empty list; data arrives only in onResume,
        // which runs after onCreate, so the adapter already exists when initCrosswords calls
        // setData.
        initList()
        initAdapter()
        ads?.initBanner()
    }

    override fun onResume() {
        super.onResume()
        // Reloading on every resume, not once in onCreate, means the list is read again each time
        // this screen comes back to the front.
        initCrosswords()
    }

    private fun checkEmpty(size: Int) {
        // A size of zero shows the empty layout and hides the list; any other count does the
        // reverse.
        layoutEmpty.visibility = if (size == 0) View.VISIBLE else View.GONE
        recyclerView.visibility = if (size == 0) View.GONE else View.VISIBLE
    }

    fun initCrosswords() {
        runBackgroundJob {
            crosswords = injection.database.crosswordDao().getAllWithRelated().toMutableList()
            runMainJob {
                checkEmpty(crosswords.size)
                adapter?.setData(crosswords)
            }
        }
    }

    fun initList() {
        recyclerView.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
    }

    fun initAdapter() {
        adapter = CrosswordsAdapter(this, crosswords, object : CrosswordsAdapter.OnItemClickListener {
            override fun onClick(id: Long) {
                showCrossword(id)
            }

            override fun onContextClick(id: Long, itemId: Int): Boolean {
                // True tells the popup that the item was handled; any other menu id returns false.
                return when (itemId) {
                    R.id.action_share -> {
                        shareCrossword(id)
                        true
                    }
                    R.id.action_delete -> {
                        showDeleteDialog(id)
                        true
                    }
                    R.id.action_clear -> {
                        showClearDialog(id)
                        true
                    }
                    else -> false
                }
            }
        })
        recyclerView.adapter = adapter
    }

    fun deleteCrossword(id: Long) {
        val crossword = crosswords.getCrosswordById(id)
        // An id that is not in the loaded list makes this a no-op.
        if (crossword != null) {
            runBackgroundJob {
                injection.database.crosswordDao().deleteWithRelated(crossword)
                runMainJob {
                    // the item is still in the list until the adapter removes it below
                    checkEmpty(crosswords.size - 1)
                    adapter?.onDeleted(crossword.id)
                }
            }
        }
    }

    fun clearCrossword(id: Long) {
        val crossword = crosswords.getCrosswordById(id)
        if (crossword != null) {
            runBackgroundJob {
                injection.database.crosswordDao().clearWithRelated(crossword)
                // The whole list is fetched again instead of patching one item, and the new list
                // goes to the adapter, so both keep sharing one instance.
                crosswords = injection.database.crosswordDao().getAllWithRelated().toMutableList()
                runMainJob {
                    adapter?.setData(crosswords)
                }
            }
        }
    }

    fun showCrossword(id: Long) {
        startActivity(
            Intent(this, CrosswordActivity::class.java)
                .putExtra("id", id)
        )
    }

    fun showDeleteDialog(id: Long) {
        val bundle = Bundle()
        bundle.putString("title", "${getString(R.string.action_delete)} ?")
        val confirmDialogFragment = ConfirmDialogFragment()
        confirmDialogFragment.arguments = bundle
        confirmDialogFragment.setOnClickDialogListener(object : ConfirmDialogFragment.OnClickDialogListener {
            override fun onPositiveClick() {
                deleteCrossword(id)
            }

            override fun onNegativeClick() {

            }
        })
        confirmDialogFragment.show(supportFragmentManager, "delete_crossword")
    }

    fun showClearDialog(id: Long) {
        val bundle = Bundle()
        bundle.putString("title", "${getString(R.string.action_clear)} ?")
        val confirmDialogFragment = ConfirmDialogFragment()
        confirmDialogFragment.arguments = bundle
        confirmDialogFragment.setOnClickDialogListener(object : ConfirmDialogFragment.OnClickDialogListener {
            override fun onPositiveClick() {
                clearCrossword(id)
            }

            override fun onNegativeClick() {

            }
        })
        confirmDialogFragment.show(supportFragmentManager, "delete_crossword")
    }

    fun shareCrossword(id: Long) {
        val crossword = crosswords.getCrosswordById(id)
        if (crossword != null) {
            val subject = "${getString(R.string.title_crossword)} #${crossword.id}"
            var questions = "${getString(R.string.title_on_horizontal)}\n"
            crossword.words.forEach {
                if (!it.vertical) {
                    questions += "${it.number}. ${it.question}\n"
                }
            }
            questions += "\n${getString(R.string.title_on_vertical)}\n"
            crossword.words.forEach {
                if (it.vertical) {
                    questions += "${it.number}. ${it.question}\n"
                }
            }
            // The image path comes from the crossword itself and is sent with the subject and the
            // clue text through ShareUtils.
            val image = File(crossword.getImagePath())
            ShareUtils(logger).shareImage(this, subject, questions, image)
        }
    }
}
