/*
 * Parses a delete acknowledgement from the first socket argument and posts its removal to the
 * presenter's handler through a shared Ref holder.
 */
package com.valvolor.chat.demo.chat.fragment.logic

import com.valvolor.chat.model.message.DeleteMessageAck
import io.socket.emitter.Emitter
import kotlin.jvm.internal.Ref

class DeleteMessageListener(val presenter: ChatPresenter) : Emitter.Listener {

    override fun call(vararg args: Any?) {
        try {
            val ackHolder = Ref.ObjectRef<DeleteMessageAck?>()
            args.firstOrNull()?.toString()?.let {
                // A null adapter still posts, with a null ack. A parse error throws before the
                // post, so nothing is posted.
                ackHolder.element = presenter.deleteAckAdapter?.fromJson(it)
                presenter.handler.post(DeleteAckRunnable(this, ackHolder))
            }
        } catch (e: Exception) {
            // Acknowledgements that cannot be parsed are ignored
        }
    }
}
