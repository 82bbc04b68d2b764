/*
 * Lists DictionaryWord entries, each showing the word and its value, and passes row taps and
 * overflow menu choices to an OnItemClickListener by word id. The list passed in is the adapter's
 * only data: onDeleted, onInserted and onUpdated edit it in place and send the matching notify
 * call, while setData replaces it.
 */
package com.norsarix.crosswordgenerator.ui.screens.dictionary_words

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.view.menu.MenuPopupHelper
import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.RecyclerView
import com.norsarix.crosswordgenerator.R
import com.norsarix.crosswordgenerator.data.db.models.DictionaryWord
import com.norsarix.crosswordgenerator.extensions.getDictionaryWordPositionById

class DictionaryWordsAdapter(
    private var words: MutableList<DictionaryWord>,
    private var listener: OnItemClickListener? = null
) : RecyclerView.Adapter<DictionaryWordsAdapter.ViewHolder>(){

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_dictionary_word, parent, false)
        return ViewHolder(view)
    }

    /**
     * Handlers are rebound on every bind so they carry the id of the word now in this holder;
     * without a listener, a tap does nothing.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = words[position]
        holder.txtName.text = item.word
        holder.txtDescription.text = item.value
        holder.view.setOnClickListener {
            listener?.onClick(item.id)
        }
        holder.imgMore.setOnClickListener { v ->
            val popup = PopupMenu(v.context, v)
            popup.inflate(R.menu.menu_dictionary_word_context)
            popup.setOnMenuItemClickListener {
                // False tells the popup that the item was not handled when no listener is set.
                listener?.onContextClick( item.id, it.itemId ) ?: false
            }
            // Shown through MenuPopupHelper so that the menu icons are visible
            val menu = popup.menu as MenuBuilder
            val helper = MenuPopupHelper(v.context, menu, v)
            helper.setForceShowIcon( true )
            helper.show()
        }
    }

    override fun getItemCount(): Int {
        return words.size
    }

    /**
     * If no position is found for the id, nothing is removed or notified.
     */
    fun onDeleted( id: Long ) {
        words.getDictionaryWordPositionById(id)?.let { position ->
            words.removeAt( position )
            notifyItemRemoved( position )
        }
    }

    fun onInserted( word: DictionaryWord ) {
        words.add( word )
        // The new word is appended, so its position is the last index, size - 1.
        notifyItemInserted(words.size - 1)
    }

    /**
     * Replaces the entry that has the same id in place; an id not in the list is ignored rather
     * than added.
     */
    fun onUpdated( word: DictionaryWord ) {
        words.getDictionaryWordPositionById(word.id)?.let { position ->
            words[ position ] = word
            notifyItemChanged( position )
        }
    }

    /**
     * Stores the given list itself, so later edits change the caller's list too; all rows are
     * redrawn.
     */
    fun setData( list: MutableList<DictionaryWord> ) {
        words = list
        notifyDataSetChanged()
    }

    interface OnItemClickListener {
        fun onClick( id: Long )
        fun onContextClick(id: Long, itemId: Int): Boolean
    }

    class ViewHolder( var view: View ) : RecyclerView.ViewHolder( view ) {
        var imgMore: ImageView = view.findViewById( R.id.img_more )
        var imgIcon: ImageView = view.findViewById( R.id.img_icon )
        var txtName: TextView = view.findViewById( R.id.txt_name )
        var txtDescription: TextView = view.findViewById( R.id.txt_description )
    }
}
