package com.valvolor.chat.model.message

/**
 * One chat message, as the chat server sends it and as a row shows it. A message made on this
 * device has no server id yet: its id is its uuid until the server's copy replaces it.
 */
class Message(
    val createdAt: String?,
    val conversationId: String?,
    val uuid: String?,
    val senderName: String?,
    val sender: Sender?,
    var isDelivered: Boolean,
    val attachment: Attachment?,
    var status: MessageStatus,
    val text: String?,
    val type: MessageType,
    val id: String? = uuid
) {
    /** A file saved on this device for this message, not sent to the server. */
    @Transient
    var localPath: String? = null

    private var failed = false

    /** True once sending failed: the row then offers to remove it. */
    val hasFailed get() = failed

    fun setFailed(failed: Boolean) {
        this.failed = failed
    }
}

class Sender(val id: String?)

/** url: where the content is read (a content uri on this device or the server's file url). */
class Attachment(val url: String?, var path: String?)
