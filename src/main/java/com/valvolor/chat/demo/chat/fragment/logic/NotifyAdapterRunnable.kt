/*
 * When run, tells the presenter's adapter, if set, that all data changed.
 */
package com.valvolor.chat.demo.chat.fragment.logic

internal class NotifyAdapterRunnable(private val presenter: ChatPresenter) : Runnable {
    override fun run() {
        presenter.adapter?.notifyDataSetChanged()
    }
}
