package com.valvolor.chat.demo.chat.fragment.logic

import com.squareup.moshi.JsonClass
import com.valvolor.chat.model.message.Message

/** What the chat screen shows: messages newest first. Moshi reads it with ChatViewStateJsonAdapter. */
@JsonClass(generateAdapter = true)
data class ChatViewState(
    val isLoading: Boolean = false,
    val messages: MutableList<Message> = mutableListOf(),
    val hasMorePages: Boolean = false
)
