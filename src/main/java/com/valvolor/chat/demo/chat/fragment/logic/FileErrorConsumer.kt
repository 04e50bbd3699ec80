/*
 * Reports an upload failure for the message of the AttachmentUriRunnable behind the
 * FileUploadFunction, whatever Boolean arrives.
 */
package com.valvolor.chat.demo.chat.fragment.logic

import io.reactivex.functions.Consumer
import java.io.File
import kotlin.jvm.internal.Ref

internal class FileErrorConsumer(
    private val parent: FileUploadFunction,
    private val fileRef: Ref.ObjectRef<File?>,
    private val filePath: String,
    private val senderId: String
) : Consumer<Boolean> {
    override fun accept(t: Boolean?) {
        parent.parent.presenter.uploadFailed(parent.parent.message)
    }
}
