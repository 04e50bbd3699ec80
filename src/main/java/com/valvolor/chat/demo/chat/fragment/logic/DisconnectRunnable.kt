/*
 * Marks the presenter disconnected, then shows the chat view's loading state.
 */
package com.valvolor.chat.demo.chat.fragment.logic

class DisconnectRunnable(private val listener: DisconnectListener) : Runnable {

    override fun run() {
        listener.presenter.setConnected(false)
        listener.presenter.chatView.setLoading(true)
    }
}
