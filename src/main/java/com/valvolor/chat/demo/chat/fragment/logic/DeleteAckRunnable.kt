/*
 * Runs on the presenter's handler and deletes from the repository the message whose id the shared
 * holder carries. A null ack passes a null id.
 */
package com.valvolor.chat.demo.chat.fragment.logic

import android.util.Log
import com.valvolor.chat.model.message.DeleteMessageAck
import kotlin.jvm.internal.Ref

class DeleteAckRunnable(
    private val listener: DeleteMessageListener,
    private val ackHolder: Ref.ObjectRef<DeleteMessageAck?>
) : Runnable {

    override fun run() {
        Log.d("CHAT", "Message (id: ${ackHolder.element?.id}) deleted by other user")
        listener.presenter.repository.delete(ackHolder.element?.id)
    }
}
