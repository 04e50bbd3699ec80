/*
 * Runs with the resolved file path and sender id from AttachmentUriRunnable's request and copies
 * the URI's content into the cache directory. The copy is uploaded only when the file checker does
 * not report it sent and FileMatcher matches it against filePath. The message is then stored with
 * the URI as its attachment path and passed to the presenter, and the view scrolls to position 0.
 * A failed check, or no copy at all, marks the message duplicate.
 */
package com.valvolor.chat.demo.chat.fragment.logic

import android.net.Uri
import chat.sdk.core.SessionHolder
import chat.sdk.core.util.FileHelper
import chat.sdk.core.util.file.FileMatcher
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import kotlin.jvm.internal.Ref
import org.apache.commons.io.IOUtils

internal class FileUploadFunction(
    private val uri: Uri,
    val parent: AttachmentUriRunnable
) : (String, String) -> Unit {
    override fun invoke(filePath: String, senderId: String) {
        uploadFile(filePath, senderId)
    }

    fun uploadFile(filePath: String, senderId: String) {
        // The copy lives in a Ref so the descriptor block can set it and both consumers get the
        // same holder; it stays null if no descriptor opens.
        val fileRef = Ref.ObjectRef<File?>()
        fileRef.element = null

        val pfd = parent.presenter.view.context
            ?.takeIf { ctx -> ctx.contentResolver != null }
            ?.contentResolver
            ?.openFileDescriptor(uri, "r", null)

        // Copy the attachment into the cache directory before uploading it; the descriptor and
        // both streams are closed after the copy.
        pfd?.use { descriptor ->
            val stream = FileInputStream(descriptor.fileDescriptor)
            fileRef.element = File(
                parent.presenter.view.context?.cacheDir,
                parent.presenter.view.context?.contentResolver?.let { resolver ->
                    baseName(parent.presenter.resolveFileName(resolver, uri))
                }
            )
            stream.use { FileOutputStream(fileRef.element).use { out -> IOUtils.copy(stream, out) } }
        }

        // The trailing elvis fires only when no copy was made; a copy missing on disk ends
        // quietly, since the if without else makes this block return Unit.
        fileRef.element?.let {
            if (it.exists()) {
                if (!FileHelper.checker.isSent(it) && FileMatcher.checker.matches(it, filePath)) {
                    parent.presenter.repository.upload(
                        SessionHolder.session.userName(),
                        senderId,
                        it,
                        FileSentConsumer(this, fileRef, filePath, senderId),
                        FileErrorConsumer(this, fileRef, filePath, senderId)
                    )

                    // The !! holds because AttachmentUriRunnable starts this only for a message
                    // whose attachment path is non-null.
                    parent.message.attachment!!.path = uri.toString()
                    parent.presenter.repository.add(parent.message)
                    parent.presenter.notifyMessage(parent.message)
                    parent.presenter.view.scrollTo(0, false)
                } else {
                    parent.presenter.markDuplicate(parent.message)
                }
            }
        } ?: parent.presenter.markDuplicate(parent.message)
    }

    /**
     * Strips directories from a resolved name; null stays null.
     */
    private fun baseName(name: String?): String? = name?.let { File(it).name }
}
