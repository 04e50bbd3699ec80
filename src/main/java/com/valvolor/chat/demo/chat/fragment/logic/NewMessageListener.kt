/*
 * Parses each socket argument as a message and keeps only those from other users. Each kept
 * message is marked undelivered with SENT status, and the whole batch is posted to the presenter's
 * handler in one go.
 */
package com.valvolor.chat.demo.chat.fragment.logic

import android.util.Log
import chat.sdk.core.SessionHolder
import com.valvolor.chat.model.message.Message
import com.valvolor.chat.model.message.MessageStatus
import io.socket.emitter.Emitter

class NewMessageListener(val presenter: ChatPresenter) : Emitter.Listener {

    override fun call(vararg args: Any?) {
        Log.d("CHAT", "New message received")
        val newMessages = arrayListOf<Message>()
        args.forEachIndexed { index, arg ->
            presenter.messageAdapter?.fromJson(arg.toString())?.let { message ->
                // The first message sets the conversation id
                if (index == 0) {
                    // A first argument that fails to parse sets no conversation id.
                    message.conversationId?.let { presenter.setConversationId(it) }
                }

                if (message.sender?.id != SessionHolder.userId()) {
                    message.isDelivered = false
                    message.status = MessageStatus.SENT
                    newMessages.add(message)
                }
            }
        }
        // Nothing is posted when every message came from the current user or failed to parse, so
        // the runnable always gets a non-empty list.
        if (newMessages.isNotEmpty()) {
            presenter.handler.post(NewMessagesRunnable(this, newMessages))
        }
    }
}
