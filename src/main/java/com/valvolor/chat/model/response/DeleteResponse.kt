package com.valvolor.chat.model.response

/** The chat server's answer to a delete; a body at all means the message is gone. */
class DeleteResponse
