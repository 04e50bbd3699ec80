/*
 * On any string result, tells the presenter's adapter, if set, that all data changed.
 */
package com.valvolor.chat.demo.chat.fragment.logic

import com.valvolor.chat.model.message.Message
import io.reactivex.functions.Consumer

internal class StringNotifyConsumer(
    private val presenter: ChatPresenter,
    private val message: Message
) : Consumer<String> {
    override fun accept(t: String?) {
        presenter.adapter?.notifyDataSetChanged()
    }
}
