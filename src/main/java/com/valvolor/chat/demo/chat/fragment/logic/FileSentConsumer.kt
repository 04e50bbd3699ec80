package com.valvolor.chat.demo.chat.fragment.logic

import chat.sdk.core.util.FileHelper
import com.valvolor.chat.model.message.Message
import io.reactivex.functions.Consumer
import java.io.File
import kotlin.jvm.internal.Ref

internal class FileSentConsumer(
    private val parent: FileUploadFunction,
    private val fileRef: Ref.ObjectRef<File?>,
    private val filePath: String,
    private val senderId: String
) : Consumer<Message> {
    override fun accept(message: Message) {
        // Records filePath with the file checker, then passes the sent message to the presenter
        // together with the original message's id.
        FileHelper.checker.markSent(parent.parent.activity, filePath)
        parent.parent.presenter.notifyMessage(message, parent.parent.message.id)
    }
}
