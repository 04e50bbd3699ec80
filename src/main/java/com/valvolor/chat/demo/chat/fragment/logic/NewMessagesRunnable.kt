/*
 * Stores a batch of new messages, shows them, then reports the last one. The listener posts only
 * non-empty batches, so last() has an element.
 */
package com.valvolor.chat.demo.chat.fragment.logic

import com.valvolor.chat.model.message.Message

class NewMessagesRunnable(private val listener: NewMessageListener, private val messages: List<Message>) : Runnable {

    override fun run() {
        listener.presenter.repository.update(messages.toList())
        listener.presenter.showMessages(messages)
        listener.presenter.onNewMessage(messages.last())
    }
}
