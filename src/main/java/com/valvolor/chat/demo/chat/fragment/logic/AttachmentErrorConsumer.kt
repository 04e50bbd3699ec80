/*
 * Reports an attachment upload failure for the parent runnable's message to the presenter,
 * whatever string arrives.
 */
package com.valvolor.chat.demo.chat.fragment.logic

import io.reactivex.functions.Consumer

internal class AttachmentErrorConsumer(private val parent: CopyAttachmentRunnable) :
    Consumer<String> {
    override fun accept(t: String?) {
        parent.presenter.uploadFailed(parent.message)
    }
}
