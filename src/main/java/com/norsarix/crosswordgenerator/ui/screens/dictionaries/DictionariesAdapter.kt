/*
 * Shows Dictionary rows with name, language and word count, and passes taps on a row, its overflow
 * menu or its download icon to an OnItemClickListener by dictionary id. The list passed in is the
 * adapter's only data: onDeleted, onInserted and onUpdated edit it in place and send the matching
 * notify call, while setData swaps in a new list.
 */
package com.norsarix.crosswordgenerator.ui.screens.dictionaries

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.view.menu.MenuPopupHelper
import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.RecyclerView
import com.norsarix.crosswordgenerator.R
import com.norsarix.crosswordgenerator.data.db.models.Dictionary
import com.norsarix.crosswordgenerator.extensions.getDictionaryPositionById

class DictionariesAdapter(
    private val context: Context,
    private var dictionaries: MutableList<Dictionary>,
    private var listener: OnItemClickListener? = null
) : RecyclerView.Adapter<DictionariesAdapter.ViewHolder>(){

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_dictionary, parent, false)
        return ViewHolder(view)
    }

    /**
     * Handlers are set again on every bind so each carries the id of the dictionary now in this
     * holder; with no listener, taps do nothing.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = dictionaries[position]
        val wordsLabel = context.getString(R.string.title_words)
        val langLabel = context.getString(R.string.title_language)
        holder.txtName.text = item.name
        // For a language "en" and a count of 120 this gives "<language label>: EN. <words label>:
        // 120", with both labels taken from string resources.
        holder.txtDescription.text = "$langLabel: ${item.language.uppercase()}. $wordsLabel: ${item.wordsCount}"
        // At most one of the three controls shows: while loading only the progress bar, otherwise
        // a server copy shows the download icon, otherwise the more icon shows if canEdit() is
        // true.
        holder.imgMore.visibility = if (item.canEdit() && !item.isLoading && !item.isOnServer) View.VISIBLE else View.GONE
        holder.imgDownload.visibility = if (!item.isLoading && item.isOnServer) View.VISIBLE else View.GONE
        holder.progressBar.visibility = if (item.isLoading) View.VISIBLE else View.GONE
        holder.imgMore.setOnClickListener { v ->
            val popup = PopupMenu(v.context, v)
            popup.inflate(R.menu.menu_dictionary_context)
            popup.setOnMenuItemClickListener {
                // With no listener this returns false, so the popup treats the item as not
                // handled.
                listener?.onContextClick(item.id, it.itemId) ?: false
            }
            // Shown through MenuPopupHelper so that the menu icons are visible
            val menu = popup.menu as MenuBuilder
            val helper = MenuPopupHelper(v.context, menu, v)
            helper.setForceShowIcon( true )
            helper.show()
        }
        holder.view.setOnClickListener {
            listener?.onClick(item.id)
        }

        holder.imgDownload.setOnClickListener {
            listener?.onLoadClick(item.id)
        }
    }

    override fun getItemCount(): Int {
        return dictionaries.size
    }

    /**
     * If no position is found for the id, the list and the view stay unchanged.
     */
    fun onDeleted( id: Long ) {
        dictionaries.getDictionaryPositionById(id)?.let { position ->
            dictionaries.removeAt(position)
            notifyItemRemoved(position)
        }
    }

    /**
     * The row is appended, so in a list of 3 it lands at position 3, which is the index reported.
     */
    fun onInserted( dictionary: Dictionary ) {
        dictionaries.add( dictionary )
        notifyItemInserted(dictionaries.size - 1)
    }

    fun onUpdated( dictionary: Dictionary ) {
        dictionaries.getDictionaryPositionById(dictionary.id)?.let { position ->
            dictionaries[ position ] = dictionary
            notifyItemChanged( position )
        }
    }

    /**
     * Keeps the passed list itself, so later edits through this adapter also change the caller's
     * list; every row is redrawn because no per-row changes are known.
     */
    fun setData( list: MutableList<Dictionary> ) {
        dictionaries = list
        notifyDataSetChanged()
    }

    interface OnItemClickListener {
        fun onClick( id: Long )
        fun onContextClick(id: Long, itemId: Int): Boolean
        fun onLoadClick(id: Long)
    }

    class ViewHolder( var view: View ) : RecyclerView.ViewHolder( view ) {
        var imgMore: ImageView = view.findViewById( R.id.img_more )
        var imgIcon: ImageView = view.findViewById( R.id.img_icon )
        var imgDownload: ImageView = view.findViewById( R.id.img_download )
        var progressBar: ProgressBar = view.findViewById( R.id.progress_bar )
        var txtName: TextView = view.findViewById( R.id.txt_name )
        var txtDescription: TextView = view.findViewById( R.id.txt_description )
    }
}
