/*
 * On every connection event, clears the repository's pending entries, then posts a
 * DelayedUpdateRunnable to the presenter's handler with a delay of 100.
 */
package com.valvolor.chat.demo.chat.fragment.logic

import chat.sdk.core.event.ConnectionEvent
import io.reactivex.functions.Consumer

internal class DelayedRefreshConsumer(val presenter: ChatPresenter) : Consumer<ConnectionEvent> {

    override fun accept(t: ConnectionEvent?) {
        presenter.repository.clearPending()
        presenter.handler.postDelayed(DelayedUpdateRunnable(this), 100)
    }
}
