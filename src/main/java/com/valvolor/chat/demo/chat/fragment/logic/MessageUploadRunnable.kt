/*
 * Starts sending a message's localPath by pairing it with the session's sender id. Both go to
 * AsyncRequest with a SendAttachmentFunction, which takes them as senderId and pathToSaveLocally.
 */
package com.valvolor.chat.demo.chat.fragment.logic

import androidx.appcompat.app.AppCompatActivity
import chat.sdk.core.SessionHolder
import chat.sdk.core.task.async.AsyncRequest
import com.valvolor.chat.model.message.Message

internal class MessageUploadRunnable(
    val activity: AppCompatActivity,
    val presenter: ChatPresenter,
    val message: Message
) : Runnable {

    override fun run() {
        val senderId = SessionHolder.session.senderId()

        val localPath = message.localPath
        val request = Pair(senderId, localPath)
        AsyncRequest.request(request, SendAttachmentFunction(this))
    }
}
