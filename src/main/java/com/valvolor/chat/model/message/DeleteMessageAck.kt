package com.valvolor.chat.model.message

/** Pushed by the chat server when another member deleted the message with this id. */
class DeleteMessageAck(val id: String?)
