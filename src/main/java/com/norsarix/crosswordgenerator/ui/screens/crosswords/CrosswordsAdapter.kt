/*
 * Shows each crossword as a row with its image, number, filled-word count, grid size and age. Row
 * taps and overflow-menu choices go to an OnItemClickListener as crossword ids. The list is held
 * by reference: onDeleted's removal also changes the caller's list, and setData swaps in a new
 * list and redraws every row.
 */
package com.norsarix.crosswordgenerator.ui.screens.crosswords

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.view.menu.MenuPopupHelper
import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import com.norsarix.crosswordgenerator.R
import com.norsarix.crosswordgenerator.data.db.models.Crossword
import com.norsarix.crosswordgenerator.extensions.getAgoTimeString
import com.norsarix.crosswordgenerator.extensions.getCrosswordPositionById
import java.io.File

class CrosswordsAdapter(
    private val context: Context,
    private var crosswords: MutableList<Crossword>,
    private var listener: OnItemClickListener? = null
) : RecyclerView.Adapter<CrosswordsAdapter.ViewHolder>() {

    /**
     * Callbacks carry crossword ids rather than positions; onContextClick reports whether the
     * chosen menu item was handled.
     */
    interface OnItemClickListener {

        fun onClick(id: Long)

        fun onContextClick(id: Long, itemId: Int): Boolean
    }

    class ViewHolder(
        var view: View
    ) : RecyclerView.ViewHolder(view) {

        var imgMore: ImageView = view.findViewById(R.id.img_more)

        var imgIcon: ImageView = view.findViewById(R.id.img_icon)

        var txtName: TextView = view.findViewById(R.id.txt_name)

        var txtDescription: TextView = view.findViewById(R.id.txt_description)

        var txtComment: TextView = view.findViewById(R.id.txt_comment)

        var txtDate: TextView = view.findViewById(R.id.txt_date)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_crossword, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val crossword = crosswords[position]

        Picasso.get()
            .load(File(crossword.getImagePath()))
            .fit()
            .placeholder(R.drawable.bg)
            .into(holder.imgIcon)
        val title = context.getString(R.string.title_crossword)
        val size = context.getString(R.string.title_size)
        val words = context.getString(R.string.title_words)
        // Counts the words whose isCorrectFilled is true; with 3 of 5 words correct, the
        // description shows the words title followed by 3/5.
        val filled = crossword.words.filter { it.isCorrectFilled() }.size
        holder.txtName.text = "$title #${crossword.id}"
        holder.txtDescription.text = "$words: $filled/${crossword.words.size}"
        holder.txtComment.text = "$size: ${crossword.width}x${crossword.height}"
        holder.txtDate.text = crossword.date.getAgoTimeString()
        // Listeners are set again on each bind, so a recycled holder always reports the id of the
        // crossword it currently shows.
        holder.view.setOnClickListener { listener?.onClick(crossword.id) }
        holder.imgMore.setOnClickListener {
            val popup = PopupMenu(it.context, it)
            popup.inflate(R.menu.menu_crossword_context)
            popup.setOnMenuItemClickListener { item ->
                listener?.onContextClick(crossword.id, item.itemId) ?: false
            }
            // MenuPopupHelper displays the PopupMenu's menu with its icons forced visible, and the
            // item listener set on popup above still gets the choice; a null listener yields
            // false.
            val menuHelper = MenuPopupHelper(it.context, popup.menu as MenuBuilder, it)
            menuHelper.setForceShowIcon(true)
            menuHelper.show()
        }
    }

    override fun getItemCount() = crosswords.size

    fun onDeleted(id: Long) {
        val position = crosswords.getCrosswordPositionById(id)
        // An unknown id leaves the list unchanged; otherwise the single removal is animated
        // through notifyItemRemoved.
        if (position != null) {
            crosswords.removeAt(position)
            notifyItemRemoved(position)
        }
    }

    fun setData(list: MutableList<Crossword>) {
        // The reference is kept, not copied, so later removals also affect the caller's list.
        this.crosswords = list
        notifyDataSetChanged()
    }
}
