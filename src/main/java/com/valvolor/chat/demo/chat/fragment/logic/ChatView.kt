package com.valvolor.chat.demo.chat.fragment.logic

import androidx.appcompat.app.AppCompatActivity

/** The chat screen as the presenter sees it. */
interface ChatView {
    /** The screen's activity; null once it is gone. */
    val context: AppCompatActivity?

    /** The typed text. */
    val message: String

    /** Clears the input. */
    fun reset()

    /** Redraws the rows. */
    fun refresh()

    /** May be called from any thread. */
    fun scrollTo(position: Int, smooth: Boolean)

    fun setLoading(loading: Boolean)
}
