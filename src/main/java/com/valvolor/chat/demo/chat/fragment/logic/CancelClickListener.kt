/*
 * On click, cancels the presenter's cancelAction, if one is set.
 */
package com.valvolor.chat.demo.chat.fragment.logic

import android.view.View

internal class CancelClickListener(private val presenter: ChatPresenter) : View.OnClickListener {
    override fun onClick(v: View?) {
        presenter.cancelAction?.cancel()
    }
}
