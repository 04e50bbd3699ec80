/*
 * Starts the upload of a message attachment whose path holds a URI. The URI is resolved to a file
 * path and paired with the session's sender id. Both are handed to AsyncRequest with a
 * FileUploadFunction, which takes them as filePath and senderId. Nothing starts when the
 * attachment or its path is null.
 */
package com.valvolor.chat.demo.chat.fragment.logic

import androidx.appcompat.app.AppCompatActivity
import androidx.core.net.toUri
import chat.sdk.core.SessionHolder
import chat.sdk.core.task.async.AsyncRequest
import chat.sdk.core.util.PathResolver
import com.valvolor.chat.model.message.Message

internal class AttachmentUriRunnable(
    val activity: AppCompatActivity,
    val presenter: ChatPresenter,
    val message: Message,
    val senderId: String
) : Runnable {

    override fun run() {
        message.attachment?.path?.let { localPath ->
            val uri = localPath.toUri()
            val filePath = PathResolver.resolver.resolve(activity, uri)
            val request = Pair(filePath, SessionHolder.session.senderId())
            AsyncRequest.request(request, FileUploadFunction(uri, this))
        }
    }
}
