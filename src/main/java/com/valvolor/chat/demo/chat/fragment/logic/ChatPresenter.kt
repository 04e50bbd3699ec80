package com.valvolor.chat.demo.chat.fragment.logic

import android.content.ContentResolver
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.OpenableColumns
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import chat.sdk.core.SessionHolder
import chat.sdk.core.event.ConnectionEvent
import chat.sdk.core.event.SentEvent
import chat.sdk.core.util.PathResolver
import com.application.xeropan.R
import com.squareup.moshi.JsonAdapter
import com.valvolor.chat.core.api.ConnectionErrorListener
import com.valvolor.chat.model.message.Attachment
import com.valvolor.chat.model.message.DeleteMessageAck
import com.valvolor.chat.model.message.Message
import com.valvolor.chat.model.message.MessageStatus
import com.valvolor.chat.model.message.MessageType
import io.reactivex.functions.Consumer
import kotlinx.coroutines.Job
import java.net.URLConnection
import java.util.UUID
import java.util.concurrent.Executors

/**
 * The chat screen's logic: it sends and shows messages, takes the socket's events and keeps the
 * adapter showing the repository's state. View changes are made on the main thread (handler).
 */
class ChatPresenter(val view: ChatView, chatRoomId: String?, serverUrl: String) : ConnectionErrorListener {
    val handler = Handler(Looper.getMainLooper())
    val repository = MessageRepository(serverUrl, this, handler)
    val adapter = ChatAdapter(this)
    val chatView get() = view
    val messageAdapter: JsonAdapter<Message>? = repository.moshi.adapter(Message::class.java)
    val deleteAckAdapter: JsonAdapter<DeleteMessageAck>? = repository.moshi.adapter(DeleteMessageAck::class.java)
    val cancelAction: Job? get() = repository.lastCall

    private val worker = Executors.newSingleThreadExecutor()
    private var connected = false

    init {
        chatRoomId?.let { setConversationId(it) }
        repository.state.observer = { handler.post { refreshState() } }
    }

    fun setConnected(connected: Boolean) {
        this.connected = connected
    }

    fun setConversationId(id: String) {
        repository.conversationId = id
    }

    /** Reloads the messages once connected. */
    fun onConnected() = DelayedRefreshConsumer(this).accept(ConnectionEvent())

    fun updateView(page: Int) = repository.load(page)

    /** Shows the repository's state; the loading view stays while loading or offline. */
    fun refreshState() {
        val state = repository.state.value ?: return
        adapter.items = state.messages
        adapter.notifyDataSetChanged()
        view.setLoading(state.isLoading || !connected)
    }

    fun showMessages(messages: List<Message>) = refreshState()

    fun onNewMessage(message: Message) = view.scrollTo(0, true)

    /** Sends a text; once the server has it, its copy takes the row and the input is cleared. */
    fun addMessage(message: Message) = repository.send(message, Consumer { sent ->
        notifyMessage(sent, message.id)
        handler.post(ClearMessageRunnable(this, message))
    }, Consumer { uploadFailed(message) })

    /** Redraws a message; a server copy also takes the place of the local message replacedId. */
    fun notifyMessage(message: Message, replacedId: String? = null) {
        if (replacedId != null) {
            StringEventConsumer(this).accept(SentEvent(replacedId))
            repository.add(message)
        }
        handler.post(MessageNotifyRunnable(this, message))
    }

    /** Drops a local message that the server now holds. */
    fun removeById(id: String) {
        repository.removePending(id)
        repository.delete(id)
    }

    /** Sends a picked file: an image is checked, scaled and saved first; other files are copied. */
    fun sendFile(activity: AppCompatActivity, uri: Uri) {
        val session = SessionHolder.session
        val message = Message(null, repository.conversationId, UUID.randomUUID().toString(), session.userName(), null,
            false, Attachment(uri.toString(), uri.toString()), MessageStatus.CREATED, null, MessageType.File)
        val type = activity.contentResolver.getType(uri) ?: URLConnection.guessContentTypeFromName(uri.lastPathSegment)
        when {
            type?.startsWith("image/") == true -> worker.execute { AttachmentCheckTask(activity, this, message)() }
            PathResolver.resolver.resolve(activity, uri) != null ->
                AttachmentUriRunnable(activity, this, message, session.senderId() ?: "").run()
            else -> worker.execute(CopyAttachmentRunnable(this, message))
        }
    }

    /** The image scaled down to at most MAX_SIDE pixels on its longer side. */
    fun scaleBitmap(context: Context, bitmap: Bitmap, uri: Uri): Bitmap? {
        val scale = MAX_SIDE.toFloat() / maxOf(bitmap.width, bitmap.height)
        if (scale >= 1) return bitmap
        return Bitmap.createScaledBitmap(bitmap, (bitmap.width * scale).toInt(), (bitmap.height * scale).toInt(), true)
    }

    /** Saves the image as a photo, then sends that file (saveMessage). */
    fun sendAttachment(bitmap: Bitmap, message: Message) = FramedPhotoSaver(this, bitmap, message)()

    fun saveMessage(message: Message) {
        view.context?.let { MessageUploadRunnable(it, this, message).run() }
    }

    fun resolveFileName(resolver: ContentResolver, uri: Uri): String? =
        resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
            if (it.moveToFirst()) it.getString(0) else null
        } ?: uri.lastPathSegment

    fun uploadFailed(message: Message) {
        handler.post(MarkFailedRunnable(this, message))
    }

    fun markDuplicate(message: Message) = toast(R.string.chat_file_already_sent)

    fun markAttachmentInvalid(message: Message) = toast(R.string.chat_image_not_supported)

    /** A long press removes a failed message, or deletes one of the user's own on the server. */
    fun onLongPress(message: Message) {
        when {
            message.hasFailed -> handler.post(RemoveFailedRunnable(this, message))
            message.status == MessageStatus.SENT && message.sender?.id == SessionHolder.userId() ->
                repository.deleteMessage(message, StringNotifyConsumer(this, message))
        }
    }

    override fun onUnauthorized(body: String) = toast(R.string.chat_session_invalid)

    override fun onNotFound(body: String) = toast(R.string.chat_server_error)

    override fun onServerError(body: String) = toast(R.string.chat_server_error)

    override fun onTimeout() = toast(R.string.chat_server_error)

    override fun onMalformedJson() = toast(R.string.chat_server_error)

    private fun toast(text: Int) {
        view.context?.let { it.runOnUiThread { Toast.makeText(it, text, Toast.LENGTH_SHORT).show() } }
    }

    private companion object {
        const val MAX_SIDE = 1280
    }
}
