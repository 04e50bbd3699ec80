/*
 * On socket connect, tells the presenter directly, then runs ConnectRunnable on the UI thread if
 * the view has a context.
 */
package com.valvolor.chat.demo.chat.fragment.logic

import android.util.Log
import io.socket.emitter.Emitter

class ConnectListener(val presenter: ChatPresenter) : Emitter.Listener {

    override fun call(vararg args: Any?) {
        Log.d("Socket", "connected")
        presenter.onConnected()
        presenter.chatView.context?.runOnUiThread(ConnectRunnable(this))
    }
}
