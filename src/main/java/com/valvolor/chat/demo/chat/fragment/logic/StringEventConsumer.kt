/*
 * On a sent event that carries a message id, removes that message from the presenter by id; events
 * without one are ignored.
 */
package com.valvolor.chat.demo.chat.fragment.logic

import chat.sdk.core.event.SentEvent
import io.reactivex.functions.Consumer

internal class StringEventConsumer(private val presenter: ChatPresenter) : Consumer<SentEvent> {
    override fun accept(event: SentEvent?) {
        val messageId = event?.messageId
        if (messageId != null) {
            presenter.removeById(messageId)
        }
    }
}
