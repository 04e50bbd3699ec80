/*
 * Reports the upload failure of the MessageUploadRunnable's message to the presenter, whatever
 * Boolean arrives.
 */
package com.valvolor.chat.demo.chat.fragment.logic

import io.reactivex.functions.Consumer

internal class BooleanRetryConsumer(
    private val parent: SendAttachmentFunction,
    private val senderId: String,
    private val localPath: String
) : Consumer<Boolean> {
    override fun accept(t: Boolean?) {
        parent.parent.presenter.uploadFailed(parent.parent.message)
    }
}
