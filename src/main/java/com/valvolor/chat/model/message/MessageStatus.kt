/*
 * Sending state of a message; a row shows its lowercased name.
 */
package com.valvolor.chat.model.message

enum class MessageStatus { CREATED, SENT, FAILED }
