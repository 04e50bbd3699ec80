/*
 * Copies a message attachment, whose path holds a content URI, into the cache directory. It then
 * uploads the copy through the presenter's repository with the session's user name and sender id.
 * If the file checker already reports the copy as sent, the message is marked duplicate instead.
 * The outcome reaches AttachmentSentConsumer or AttachmentErrorConsumer, which read the presenter
 * and message back from this runnable. Nothing happens when the context, attachment path or file
 * descriptor is null, or when the copy does not exist.
 */
package com.valvolor.chat.demo.chat.fragment.logic

import androidx.core.net.toUri
import chat.sdk.core.SessionHolder
import chat.sdk.core.util.FileHelper
import com.valvolor.chat.model.message.Message
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import org.apache.commons.io.IOUtils

internal class CopyAttachmentRunnable(
    val presenter: ChatPresenter,
    val message: Message
) : Runnable {

    override fun run() {
        presenter.view.context?.let {
            message.attachment?.path?.let { path ->
                val pfd = it.takeIf { ctx -> ctx.contentResolver != null }
                    ?.contentResolver
                    ?.openFileDescriptor(path.toUri(), "r", null)

                // Copy the attachment into the cache directory before uploading it; the descriptor
                // and both streams are closed after the copy.
                val file = pfd?.use { descriptor ->
                    val stream = FileInputStream(descriptor.fileDescriptor)
                    // The cache file keeps only the last segment of the name the presenter
                    // resolves for the URI, so a resolved name docs/report.pdf lands as report.pdf
                    // in the cache directory.
                    File(
                        presenter.view.context?.cacheDir,
                        presenter.view.context?.contentResolver?.let { resolver ->
                            baseName(presenter.resolveFileName(resolver, path.toUri()))
                        }
                    ).also { target -> stream.use { FileOutputStream(target).use { out -> IOUtils.copy(stream, out) } } }
                }

                file?.let { actualFile ->
                    if (actualFile.exists()) {
                        // On success, AttachmentSentConsumer passes this copy's path to the
                        // checker's markSent; a copy the checker reports as sent goes to
                        // markDuplicate.
                        if (!FileHelper.checker.isSent(actualFile)) {
                            presenter.repository.uploadAttachment(
                                SessionHolder.session.userName(),
                                SessionHolder.session.senderId() ?: "",
                                actualFile,
                                AttachmentSentConsumer(this, actualFile.path),
                                AttachmentErrorConsumer(this)
                            )
                        } else {
                            presenter.markDuplicate(message)
                        }
                    }
                }
            }
        }
    }

    /**
     * Keeps only the final path segment, so a/b/photo.jpg becomes photo.jpg; null stays null.
     */
    private fun baseName(name: String?): String? = name?.let { File(it).name }
}
