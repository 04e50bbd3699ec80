/*
 * Runs after DelayedRefreshConsumer's delay and calls the presenter's updateView with 1.
 */
package com.valvolor.chat.demo.chat.fragment.logic

internal class DelayedUpdateRunnable(private val parent: DelayedRefreshConsumer) : Runnable {
    override fun run() {
        parent.presenter.updateView(1)
    }
}
