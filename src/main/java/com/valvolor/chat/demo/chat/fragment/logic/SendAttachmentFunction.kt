/*
 * Runs with the sender id and local path from MessageUploadRunnable's request and uploads that
 * file through the repository. If the file checker reports the file as sent, the message is marked
 * duplicate instead. Once the upload starts, the path becomes the attachment path, the message is
 * stored and passed to the presenter, and the view scrolls to position 0.
 */
package com.valvolor.chat.demo.chat.fragment.logic

import android.net.Uri
import chat.sdk.core.SessionHolder
import chat.sdk.core.util.FileHelper
import java.io.File

internal class SendAttachmentFunction(val parent: MessageUploadRunnable) : (String, String) -> Unit {
    override fun invoke(senderId: String, pathToSaveLocally: String) {
        val parsed = Uri.parse(pathToSaveLocally)
        val path = parsed.path ?: return
        val file = File(path)

        if (!file.exists()) return
        if (!FileHelper.checker.isSent(file)) {

            parent.presenter.repository.upload(
                SessionHolder.session.userName(),
                senderId,
                file,
                MessageSendConsumer(this, senderId, pathToSaveLocally),
                BooleanRetryConsumer(this, senderId, pathToSaveLocally)
            )

            parent.message.attachment?.path = pathToSaveLocally
            parent.presenter.repository.add(parent.message)
            parent.presenter.notifyMessage(parent.message)
            parent.presenter.view.scrollTo(0, false)
        } else {
            parent.presenter.markDuplicate(parent.message)
        }
    }
}
