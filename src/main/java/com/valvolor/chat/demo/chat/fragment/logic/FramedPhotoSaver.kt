/*
 * Saves a framed photo bitmap as a full-quality JPEG in the app's external pictures directory. It
 * then records the file path as the message's localPath and hands the message to
 * presenter.saveMessage. Any exception while writing skips both steps.
 */
package com.valvolor.chat.demo.chat.fragment.logic

import android.graphics.Bitmap
import android.os.Environment
import com.valvolor.chat.model.message.Message
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date

internal class FramedPhotoSaver(
    private val presenter: ChatPresenter,
    private val bitmap: Bitmap,
    private val message: Message
) : () -> Unit {

    override fun invoke() {
        val context = presenter.view.context
        val dir = context?.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        // The name carries the current time to the second, so two saves within the same second use
        // the same file name.
        val timestamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val file = File(dir, "framed_photo_${timestamp}_.jpg")

        try {
            val filePath = file.path
            val stream = FileOutputStream(file)
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
            stream.close()
            message.localPath = filePath
            presenter.saveMessage(message)
        } catch (e: Exception) {
            // Saving the framed photo is best-effort; failures are ignored.
        }
    }
}
