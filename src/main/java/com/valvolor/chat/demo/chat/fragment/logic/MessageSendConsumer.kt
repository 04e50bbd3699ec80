/*
 * When an upload started by SendAttachmentFunction succeeds, records localPath as sent with the
 * file checker. It then passes the sent message and the original message's id to the presenter.
 */
package com.valvolor.chat.demo.chat.fragment.logic

import chat.sdk.core.util.FileHelper
import com.valvolor.chat.model.message.Message
import io.reactivex.functions.Consumer

internal class MessageSendConsumer(
    private val parent: SendAttachmentFunction,
    private val senderId: String,
    private val localPath: String
) : Consumer<Message> {
    override fun accept(message: Message) {
        FileHelper.checker.markSent(parent.parent.activity, localPath)
        parent.parent.presenter.notifyMessage(message, parent.parent.message.id)
    }
}
