/*
 * Builds a list dialog in one of three modes, read from its arguments: a plain list, a
 * single-choice list, or a multi-choice list with OK and Cancel buttons. In every mode the choice
 * is reported to OnClickDialogListener.onSelect as a list of positions. launch only uses
 * single-choice mode; it wraps a lambda in a listener that passes the single position on and
 * closes the dialog. The listener is lateinit and is not stored in the arguments, so each callback
 * checks isInitialized and a rebuilt instance ignores clicks instead of throwing.
 */
package com.norsarix.crosswordgenerator.ui.dialogs

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.norsarix.crosswordgenerator.R

class SelectDialogFragment : DialogFragment() {

    enum class Type {
        WITHOUT_SELECT, ONE_SELECT, MULTI_SELECT
    }
    
    interface OnClickDialogListener {
        fun onSelect(positions: List<Int>)
    }

    companion object {
        
        private val PARAM_TITLE = "title"
        private val PARAM_ITEMS = "items"
        private val PARAM_TYPE = "type"
        private val PARAM_SELECTED_ITEM = "selected_item"
        private val PARAM_SELECTED_ITEMS = "selected_items"
        private val PARAM_TAG = "select_item"

        /**
         * Always uses ONE_SELECT mode, with selected as the initially checked row.
         */
        fun launch(activity: FragmentActivity, title: String?, items: Array<String>, selected: Int, onSelect: (Int) -> Unit) {
            val bundle = Bundle()
            bundle.apply {
                putString(PARAM_TITLE, title)
                putStringArray(PARAM_ITEMS, items)
                putInt(PARAM_SELECTED_ITEM, selected)
                putSerializable(PARAM_TYPE, Type.ONE_SELECT)
            }
            val fragment = SelectDialogFragment()
            fragment.apply {
                arguments = bundle
                listener = object : OnClickDialogListener {
                    override fun onSelect(positions: List<Int>) {
                        // In ONE_SELECT mode the list always holds exactly one position, so
                        // first() cannot fail here.
                        onSelect(positions.first())
                        // A single-choice tap does not close an AlertDialog by itself, so the
                        // dialog is dismissed explicitly here.
                        dismiss()
                    }
                }
            }.show(activity.supportFragmentManager,
                    PARAM_TAG)
        }
    }

    private lateinit var listener: OnClickDialogListener

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val title = arguments?.getString(PARAM_TITLE)
        val items = arguments?.getStringArray(PARAM_ITEMS) ?: emptyArray()
        // A missing or unrecognised type falls back to a plain list.
        val type = arguments?.getSerializable(PARAM_TYPE) as? Type ?: Type.WITHOUT_SELECT
        // getInt returns 0 when the key is absent, so the first row is checked by default.
        val selectedItem = arguments?.getInt(PARAM_SELECTED_ITEM) ?: 0
        // launch never writes this key, so in that path the list starts empty; it is mutable
        // because the multi-choice listener changes it.
        val selectedItems = arguments?.getIntArray(PARAM_SELECTED_ITEMS)?.toMutableList() ?: mutableListOf<Int>()
        val activity = requireActivity()
        val builder = AlertDialog.Builder(activity)
        if (title != null) {
            builder.setTitle(title)
        }
        when (type) {
            Type.WITHOUT_SELECT -> {
                builder
                        .setItems(items) { _, position ->
                            if (::listener.isInitialized) listener.onSelect(listOf(position))
                        }
            }
            Type.ONE_SELECT -> {
                builder
                        .setSingleChoiceItems(items, selectedItem) { _, position ->
                            if (::listener.isInitialized) listener.onSelect(listOf(position))
                        }
            }
            Type.MULTI_SELECT -> {
                // Each row index maps to whether it is already selected; for example, with 3 items
                // and selectedItems [2] the array is [false, false, true].
                builder
                        .setMultiChoiceItems(items, items.indices.map { selectedItems.contains(it) }.toBooleanArray()) { _, position, checked ->
                            if (checked)
                                // Because the list holds Int, remove(position) removes by value,
                                // not by index. Positions are kept in the order they were clicked.
                                selectedItems.add(position)
                            else
                                selectedItems.remove(position)
                        }
                        .setPositiveButton(R.string.message_ok) { _, _ ->
                            if (::listener.isInitialized) listener.onSelect(selectedItems)
                        }
                        .setNegativeButton(R.string.message_cancel) { _, _ -> return@setNegativeButton }
            }
        }
        return builder.create()
    }
}
