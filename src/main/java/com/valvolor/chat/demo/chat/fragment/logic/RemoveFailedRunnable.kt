/*
 * For a message with an id, drops it from the repository's pending entries and from the adapter,
 * then refreshes the presenter. Without an id, nothing happens.
 */
package com.valvolor.chat.demo.chat.fragment.logic

import com.valvolor.chat.model.message.Message

internal class RemoveFailedRunnable(
    private val presenter: ChatPresenter,
    private val message: Message
) : Runnable {

    override fun run() {
        message.id?.let {
            presenter.repository.removePending(it)
            presenter.adapter?.removeItem(it)
            presenter.refreshState()
        }
    }
}
