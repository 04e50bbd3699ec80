/*
 * Binds the presenter's message list to chat rows and routes long presses back to the presenter.
 * refreshState replaces items and redraws everything, while removeItem drops a single row and
 * notifies just that position.
 */
package com.valvolor.chat.demo.chat.fragment.logic

import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.application.xeropan.R
import com.valvolor.chat.model.message.Message

/** The message rows, newest first. A long press on a row goes to the presenter. */
class ChatAdapter(private val presenter: ChatPresenter) : RecyclerView.Adapter<ChatAdapter.Row>() {
    /** The repository state's list itself, so a removed row stays removed. */
    var items: MutableList<Message> = mutableListOf()

    class Row(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.chat_row_title)!!
        val text: TextView = view.findViewById(R.id.chat_row_text)!!
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Row(LayoutInflater.from(parent.context).inflate(R.layout.item_chat_message, parent, false))

    override fun onBindViewHolder(row: Row, position: Int) {
        val message = items[position]
        // Formats the sender name (empty when null) and the lowercased status, for example SENT
        // becoming sent, into the row's title string.
        row.title.text = row.itemView.context.getString(
            R.string.chat_row_title, message.senderName ?: "", message.status.name.lowercase()
        )
        // A file shows its name.
        row.text.text = message.text ?: message.attachment?.url?.let { Uri.parse(it).lastPathSegment }
        // Rebound on every bind, so a recycled row long-presses its current message; returning
        // true consumes the press.
        row.itemView.setOnLongClickListener { presenter.onLongPress(message); true }
    }

    fun removeItem(id: String) {
        val index = items.indexOfFirst { it.id == id }
        // An id not in the list changes nothing.
        if (index < 0) return
        items.removeAt(index)
        notifyItemRemoved(index)
    }
}
