/*
 * Shows an OK/Cancel message dialog whose text comes from the "title" argument and passes each
 * button press to a listener set from outside.
 */
package com.norsarix.crosswordgenerator.ui.dialogs

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.norsarix.crosswordgenerator.R

class ConfirmDialogFragment : DialogFragment() {

    private lateinit var title: String
    private var listener: OnClickDialogListener? = null

    interface OnClickDialogListener {
        fun onPositiveClick()
        fun onNegativeClick()
    }


    /**
     * The listener is a plain field, not kept in the arguments, so a dialog the system rebuilds
     * has none and its buttons only close it.
     */
    fun setOnClickDialogListener(listener: OnClickDialogListener) {
        this.listener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        title = arguments?.getString("title", "") ?: ""
        val builder = AlertDialog.Builder(activity!!)
        builder.setMessage(title).setPositiveButton(R.string.message_ok) { dialog, id ->
            listener?.onPositiveClick()
        }.setNegativeButton(R.string.message_cancel) { dialog, id ->
            listener?.onNegativeClick()
        }
        // Create the AlertDialog object and return it
        return builder.create()
    }
}
