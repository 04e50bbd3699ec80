/*
 * On socket disconnect, posts DisconnectRunnable to the presenter's handler, so the state change
 * runs on the handler's thread.
 */
package com.valvolor.chat.demo.chat.fragment.logic

import android.util.Log
import io.socket.emitter.Emitter

class DisconnectListener(val presenter: ChatPresenter) : Emitter.Listener {

    override fun call(vararg args: Any?) {
        Log.d("Socket connection", "disconnected")
        presenter.handler.post(DisconnectRunnable(this))
    }
}
