/*
 * On click, turns the typed text into a new Text message and shows it at once. The presenter and
 * the repository both receive it and the presenter is notified. The view then scrolls to position
 * 0 and refreshes.
 */
package com.valvolor.chat.demo.chat.fragment.logic

import android.util.Log
import android.view.View
import chat.sdk.core.SessionHolder
import com.valvolor.chat.model.message.Message
import com.valvolor.chat.model.message.MessageStatus
import com.valvolor.chat.model.message.MessageType
import java.util.UUID

internal class SendTextClickListener(private val presenter: ChatPresenter) : View.OnClickListener {
    override fun onClick(v: View?) {
        val text = presenter.view.message
        val uuid = UUID.randomUUID().toString()
        val messageType = MessageType.Text
        val status = MessageStatus.CREATED
        val name = SessionHolder.session.userName()
        // A fresh random uuid is the only identifier set here, and the status starts as CREATED.
        val message = Message(null, null, uuid, name, null, false, null, status, text, messageType)

        Log.d("MSG", text)

        presenter.addMessage(message)
        presenter.repository.add(message)
        presenter.notifyMessage(message)
        presenter.view.scrollTo(0, false)
        presenter.view.refresh()
    }
}
