/*
 * Marks a message as text or file; sendFile creates File messages.
 */
package com.valvolor.chat.model.message

enum class MessageType { Text, File }
