/*
 * Shows a hints dialog where the player can spend stored hints to reveal a cell or a word, or
 * watch a rewarded ad to earn more. Which reveal options are visible comes from two boolean
 * arguments, and the hint balance is read and written through the host activity's
 * injection.localStorage. A cell costs one hint, a word costs five, and an ad reward adds five.
 * Outcomes reach the caller only through the listener field that launch sets. That field is not
 * kept in the arguments, so an instance rebuilt by the system has no listener and skips those
 * callbacks.
 */
package com.norsarix.crosswordgenerator.ui.dialogs

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.norsarix.crosswordgenerator.R
import com.norsarix.crosswordgenerator.ui.screens.base.BaseActivity

class HintsDialogFragment : DialogFragment() {

    interface OnClickDialogListener {
        fun onShowCell()
        fun onShowWord()
        fun onShowAds()
    }

    companion object {

        private const val PARAM_SHOW_CELL = "show_cell"
        private const val PARAM_SHOW_WORD = "show_word"
        private const val PARAM_TAG = "select_item"
        private const val PARAM_TITLE = "title"

        /**
         * Puts both visibility flags in the arguments, attaches the listener directly to the new
         * instance, and shows it under the tag "select_item".
         */
        fun launch(
            activity: FragmentActivity,
            showCell: Boolean,
            showWord: Boolean,
            listener: OnClickDialogListener?
        ) {
            val bundle = Bundle()
            HintsDialogFragment().apply {
                bundle.apply {
                    putBoolean(PARAM_SHOW_CELL, showCell)
                    putBoolean(PARAM_SHOW_WORD, showWord)
                }
                arguments = bundle
                this.listener = listener
            }.show(activity.supportFragmentManager, PARAM_TAG)
        }
    }

    private var listener: OnClickDialogListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // If the arguments are missing, both flags default to false, which hides both reveal
        // options.
        val showCell = arguments?.getBoolean(PARAM_SHOW_CELL) ?: false
        val showWord = arguments?.getBoolean(PARAM_SHOW_WORD) ?: false

        // The host must be a BaseActivity, because the cast throws a ClassCastException for any
        // other activity.
        val baseActivity = requireActivity() as BaseActivity

        val view = LayoutInflater.from(baseActivity).inflate(R.layout.view_hints_dialog, null)

        val adsLayout = view.findViewById<View>(R.id.layout_show_ads)
        val cellLayout = view.findViewById<View>(R.id.layout_show_cell)
        val wordLayout = view.findViewById<View>(R.id.layout_show_word)
        // GONE rather than INVISIBLE, so a hidden option takes up no space in the layout.
        cellLayout.visibility = if (showCell) View.VISIBLE else View.GONE
        wordLayout.visibility = if (showWord) View.VISIBLE else View.GONE

        // This option does not change the hint count itself; the reward is credited by the
        // callback given to initRewarded below.
        adsLayout.setOnClickListener {
            baseActivity.ads?.showRewarded()
            dismiss()
        }
        cellLayout.setOnClickListener {
            val hintsCount = baseActivity.injection.localStorage.hintsCount
            // Costs one hint: a count of 1 becomes 0 and the listener is told, while a count of 0
            // shows a toast and stays at 0. The dialog closes either way.
            if (hintsCount > 0) {
                baseActivity.injection.localStorage.hintsCount = hintsCount - 1
                listener?.onShowCell()
            } else {
                Toast.makeText(baseActivity, R.string.message_no_hints, Toast.LENGTH_SHORT)
                    .show()
            }
            dismiss()
        }

        wordLayout.setOnClickListener {
            val hintsCount = baseActivity.injection.localStorage.hintsCount
            // "> 4" means at least five, the price of a word: 7 becomes 2, but 4 is left as it is
            // and only shows the toast.
            if (hintsCount > 4) {
                baseActivity.injection.localStorage.hintsCount = hintsCount - 5
                listener?.onShowWord()
            } else {
                Toast.makeText(baseActivity, R.string.message_no_hints, Toast.LENGTH_SHORT)
                    .show()
            }
            dismiss()
        }

        // The reward callback is registered before loadRewarded is called, and it adds five hints
        // before calling onShowAds. When ads is null, neither step runs and the ad option only
        // closes the dialog.
        baseActivity.ads?.initRewarded {
            val hintsCount = baseActivity.injection.localStorage.hintsCount
            baseActivity.injection.localStorage.hintsCount = hintsCount + 5
            listener?.onShowAds()
        }
        baseActivity.ads?.loadRewarded()
        return AlertDialog.Builder(baseActivity)
            .setTitle(R.string.action_hints)
            .setView(view)
            .create()
    }

}
