package com.valvolor.chat.demo.chat.fragment.logic

import chat.sdk.core.event.SentEvent
import io.reactivex.functions.Consumer

internal class StringEventConsumer(private val presenter: ChatPresenter) : Consumer<SentEvent> {
    override fun accept(t: SentEvent?) {
        // A null event, or an event without a message id, changes nothing.
        val messageId = t?.messageId
        if (messageId != null) {
            presenter.removeById(messageId)
        }
    }
}
