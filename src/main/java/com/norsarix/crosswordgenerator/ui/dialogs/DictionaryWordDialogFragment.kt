/*
 * Edits one dictionary entry, a word and its value, in a dialog prefilled from the "word" and
 * "value" arguments. It returns the edited pair to the listener, with true for OK and false for
 * Cancel.
 */
package com.norsarix.crosswordgenerator.ui.dialogs

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.norsarix.crosswordgenerator.R
import com.norsarix.crosswordgenerator.data.db.models.DictionaryWord
import java.util.Locale

class DictionaryWordDialogFragment : DialogFragment() {

    private var word: String = ""
    private var value: String = ""
    private var listener: OnCompleteListener? = null

    /**
     * Set this before a button is pressed; with no listener, both buttons only close the dialog.
     */
    fun setOnCompleteListener(l: OnCompleteListener) {
        this.listener = l
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        word = arguments?.getString("word", "") ?: ""
        value = arguments?.getString("value", "") ?: ""
        val builder = AlertDialog.Builder(activity as Context)
        val inflater = activity?.layoutInflater
        val view = inflater?.inflate(R.layout.dialog_dictionary_word, null)
        val editName = view?.findViewById<EditText>(R.id.edit_name)
        val editValue = view?.findViewById<EditText>(R.id.edit_value)
        editName?.setText(word)
        editValue?.setText(value)
        // Only OK upper-cases the word, using the device locale, so kot becomes KOT, while on a
        // Turkish device i becomes dotted İ. Cancel passes the word exactly as typed, and the
        // value is never changed in case.
        builder.setTitle(R.string.title_word)
            .setView(view)
            .setPositiveButton(R.string.message_ok) { _, _ ->
                listener?.onComplete(
                    DictionaryWord(
                        word = editName?.text.toString().uppercase(
                            Locale.getDefault()
                        ), value = editValue?.text.toString()
                    ), true
                )
            }.setNegativeButton(R.string.message_cancel) { _, _ ->
                listener?.onComplete(
                    DictionaryWord(
                        word = editName?.text.toString(), value = editValue?.text.toString()
                    ), false
                )
            }
        // Create the AlertDialog object and return it
        return builder.create()
    }

    interface OnCompleteListener {
        fun onComplete(word: DictionaryWord, success: Boolean)
    }
}
