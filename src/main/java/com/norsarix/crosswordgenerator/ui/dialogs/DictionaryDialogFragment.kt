/*
 * Builds a dialog for naming a dictionary and picking its language, prefilled from the "name" and
 * "language" arguments. The result goes to the listener as a Dictionary with a success flag. Both
 * buttons report through the same callback, OK with true and Cancel with false, so a listener must
 * check the flag before saving.
 */
package com.norsarix.crosswordgenerator.ui.dialogs

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.Spinner
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.norsarix.crosswordgenerator.R
import com.norsarix.crosswordgenerator.data.db.models.Dictionary
import java.util.Locale

class DictionaryDialogFragment : DialogFragment() {

    private var name: String = ""
    private var language: String = ""
    private var listener: OnCompleteListener? = null

    /**
     * The listener is a plain field; without it, both buttons only close the dialog.
     */
    fun setOnCompleteListener(l: OnCompleteListener) {
        this.listener = l
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        name = arguments?.getString("name", "") ?: ""
        // Defaults to "en". Cancel reports this argument value as the language, OK the spinner's
        // choice.
        language = arguments?.getString("language", "en") ?: "en"
        val builder = AlertDialog.Builder(activity as Context)
        val inflater = requireActivity().layoutInflater
        val view = inflater.inflate(R.layout.dialog_dictionary, null)
        val editName = view?.findViewById<EditText>(R.id.edit_name)
        val spinnerLanguage = view?.findViewById<Spinner>(R.id.spinner_language)
        // The options are the device language in upper case, plus EN when that differs. A German
        // device gives [DE, EN]; an English one gives just [EN].
        val languages = mutableListOf(Locale.getDefault().language.uppercase())
        if (!languages.contains("EN")) {
            languages.add("EN")
        }
        ArrayAdapter(requireActivity(), android.R.layout.simple_spinner_dropdown_item, languages).also {
            it.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            spinnerLanguage?.adapter = it
        }
        editName?.setText(name)
        // Index 0 is always the device language, so the spinner ignores the language argument.
        // That argument reaches the result only through Cancel, or when nothing is selected.
        spinnerLanguage?.setSelection(0)
        // OK lowercases the chosen code, so DE is reported as de, the same lowercase form as the
        // argument's default.
        builder.setTitle(R.string.title_dictionary)
            .setView(view)
            .setPositiveButton(R.string.message_ok) { dialog, id ->
                listener?.onComplete(
                    Dictionary(
                        name = editName?.text.toString(),
                        language = spinnerLanguage?.selectedItem?.toString()?.lowercase() ?: language
                    ), true
                )
            }.setNegativeButton(R.string.message_cancel) { dialog, id ->
                listener?.onComplete(
                    Dictionary(
                        name = editName?.text.toString(),
                        language = language
                    ), false
                )
            }
        // Create the AlertDialog object and return it
        return builder.create()
    }

    interface OnCompleteListener {
        fun onComplete(dictionary: Dictionary, success: Boolean)
    }
}
