/*
 * Checks a message's image attachment, given by URI, and hands it to the presenter. An image that
 * FileMatcher accepts is scaled and sent, and any other is marked invalid. Nothing happens when
 * the message has no attachment or URL.
 */
package com.valvolor.chat.demo.chat.fragment.logic

import android.net.Uri
import android.provider.MediaStore
import androidx.appcompat.app.AppCompatActivity
import chat.sdk.core.util.image.FileMatcher
import com.valvolor.chat.model.message.Message
import java.io.FileNotFoundException

class AttachmentCheckTask(
    private val activity: AppCompatActivity,
    private val presenter: ChatPresenter,
    private val message: Message
) : () -> Unit {

    override fun invoke() {
        message.attachment?.let { attachment ->
            attachment.url?.let { filePath ->
                try {
                    // Opening and closing a stream first lets a missing file throw
                    // FileNotFoundException before decoding. That exception is printed and the
                    // message is left as it is.
                    val inputStream = activity.contentResolver.openInputStream(Uri.parse(filePath))
                    inputStream?.close()
                    val bitmap = MediaStore.Images.Media.getBitmap(activity.contentResolver, Uri.parse(filePath))

                    when {
                        FileMatcher.matches(bitmap) -> {
                            val compressedBitmap = presenter.scaleBitmap(activity, bitmap, Uri.parse(filePath))
                            if (compressedBitmap != null) {
                                presenter.sendAttachment(compressedBitmap, message)
                            } else {
                                // This exception is not caught by the catch below, so a failed
                                // scaling reaches the caller of invoke.
                                throw NullPointerException()
                            }
                        }
                        else -> presenter.markAttachmentInvalid(message)
                    }

                } catch (e: FileNotFoundException) {
                    e.printStackTrace()
                }
            }
        }
    }
}
