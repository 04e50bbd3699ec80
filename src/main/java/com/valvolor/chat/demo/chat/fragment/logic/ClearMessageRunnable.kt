/*
 * When run, cancels the message's work in the repository by its id, then resets the view.
 */
package com.valvolor.chat.demo.chat.fragment.logic

import com.valvolor.chat.model.message.Message

internal class ClearMessageRunnable(
    private val presenter: ChatPresenter,
    private val message: Message
) : Runnable {
    override fun run() {
        presenter.repository.cancel(message.id)
        presenter.view.reset()
    }
}
