/*
 * When run for a message with an id, cancels its repository work and drops its pending entry. It
 * then flags the message failed with FAILED status, stores it again and refreshes the presenter. A
 * message without an id is left alone.
 */
package com.valvolor.chat.demo.chat.fragment.logic

import com.valvolor.chat.model.message.Message
import com.valvolor.chat.model.message.MessageStatus

internal class MarkFailedRunnable(
    private val presenter: ChatPresenter,
    private val message: Message
) : Runnable {

    override fun run() {
        message.id?.let {
            presenter.repository.cancel(it)
            presenter.repository.removePending(it)
            message.setFailed(true)
            message.status = MessageStatus.FAILED
            presenter.repository.add(message)
            presenter.refreshState()
        }
    }
}
