package com.valvolor.chat.demo.chat.fragment.logic

import chat.sdk.core.util.FileHelper
import com.valvolor.chat.model.message.Message
import io.reactivex.functions.Consumer

internal class AttachmentSentConsumer(private val parent: CopyAttachmentRunnable, private val filePath: String) :
    Consumer<Message> {
    override fun accept(message: Message) {
        // Records the sent copy with the file checker, then passes the sent message to the
        // presenter together with the original message's id.
        parent.presenter.view.context?.let { FileHelper.checker.markSent(it, filePath) }
        parent.presenter.notifyMessage(message, parent.message.id)
    }
}
