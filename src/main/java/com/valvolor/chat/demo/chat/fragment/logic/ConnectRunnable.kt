package com.valvolor.chat.demo.chat.fragment.logic

/**
 * Runs on the UI thread once the socket is connected. It marks the chat online and hides the
 * loading state.
 */
internal class ConnectRunnable(private val listener: ConnectListener) : Runnable {
    override fun run() {
        listener.presenter.setConnected(true)
        listener.presenter.chatView.setLoading(false)
    }
}
