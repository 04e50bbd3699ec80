package com.valvolor.chat.demo.chat.fragment.logic

import com.valvolor.chat.model.message.Message
import io.reactivex.functions.Consumer

internal class AttachmentSentConsumer(private val parent: CopyAttachmentRunnable) :
    Consumer<Message> {
    override fun accept(message: Message) {
        // Passes the sent message to the presenter together with the original message's id.
        parent.presenter.notifyMessage(message, parent.message.id)
    }
}
