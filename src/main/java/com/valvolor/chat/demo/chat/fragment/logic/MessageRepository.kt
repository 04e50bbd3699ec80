package com.valvolor.chat.demo.chat.fragment.logic

import android.os.Handler
import app.network.callback.CancellableCallback
import chat.sdk.core.SessionHolder
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import com.valvolor.chat.core.api.ApiClient
import com.valvolor.chat.core.api.ConnectionErrorListener
import com.valvolor.chat.model.auth.Token
import com.valvolor.chat.model.message.Message
import com.valvolor.chat.model.message.MessageStatus
import com.valvolor.chat.model.response.DeleteResponse
import io.reactivex.functions.Consumer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.HttpUrl
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import java.io.File
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap

/**
 * The conversation's messages (state) and the chat server's HTTP calls. Each call is a coroutine
 * whose result or error is handed to its consumer on handler's thread. Calls still running are
 * kept in pending, by message id (texts) or file path (uploads).
 */
class MessageRepository(
    private val serverUrl: String,
    listener: ConnectionErrorListener,
    private val handler: Handler
) {
    val state = StateHolder(ChatViewState())
    val moshi: Moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
    var conversationId: String? = null

    /** The call started last: the cancel button stops it. */
    var lastCall: Job? = null
        private set

    private val client = ApiClient(listener, Token(SessionHolder.apiKey())).authorizedHttpClient
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val pending = ConcurrentHashMap<String, Job>()
    private val messageAdapter = moshi.adapter(Message::class.java)

    fun cancel(id: String?) {
        id?.let { pending.remove(it)?.cancel() }
    }

    fun removePending(id: String) {
        pending.remove(id)
    }

    fun clearPending() = pending.clear()

    /** Puts the message in place of the one with its uuid or id, or on top. */
    @Synchronized
    fun add(message: Message) {
        val current = state.value ?: ChatViewState()
        val list = current.messages.toMutableList()
        val index = list.indexOfFirst {
            (it.uuid != null && it.uuid == message.uuid) || (it.id != null && it.id == message.id)
        }
        if (index >= 0) list[index] = message else list.add(0, message)
        state.publish(current.copy(messages = list))
    }

    /** Adds messages given oldest first. */
    fun update(messages: List<Message>) = messages.forEach { add(it) }

    @Synchronized
    fun delete(id: String?) {
        val current = state.value ?: return
        state.publish(current.copy(messages = current.messages.filter { it.id != id }.toMutableList()))
    }

    /** Loads a page, 1 being the newest; page 1 keeps the messages the server does not have yet. */
    fun load(page: Int) {
        state.publish(state.value?.copy(isLoading = true))
        val url = url("messages").newBuilder().addQueryParameter("page", page.toString()).build()
        call(null, Request.Builder().url(url).build(), { moshi.adapter(ChatViewState::class.java).fromJson(it)!! },
            Consumer { loaded ->
                synchronized(this) {
                    val current = state.value?.messages.orEmpty()
                    val kept = if (page == 1) current.filter { it.status != MessageStatus.SENT } else current
                    state.publish(loaded.copy(messages = (kept + loaded.messages).toMutableList()))
                }
            }, ErrorStateConsumer(this))
    }

    /** Sends a text message; ok gets the server's copy. */
    fun send(message: Message, ok: Consumer<Message>, err: Consumer<Throwable>) {
        val body = RequestBody.create(MediaType.get("application/json"), messageAdapter.toJson(message))
        call(message.id, Request.Builder().url(url("messages")).post(body).build(), { messageAdapter.fromJson(it)!! }, ok, err)
    }

    /** err gets true when the server could not be reached. */
    fun upload(userName: String?, senderId: String, file: File, ok: Consumer<Message>, err: Consumer<Boolean>) =
        postFile(userName, senderId, file, ok, Consumer { err.accept(it is IOException) })

    /** err gets the error's text. */
    fun uploadAttachment(userName: String?, senderId: String, file: File, ok: Consumer<Message>, err: Consumer<String>) =
        postFile(userName, senderId, file, ok, Consumer { err.accept(it.toString()) })

    /** Deletes one of the user's messages on the server, then from the state; callback gets its uuid. */
    fun deleteMessage(message: Message, callback: Consumer<String>) {
        val request = Request.Builder().url(url("messages/${message.id}")).delete().build()
        call(null, request, { moshi.adapter(DeleteResponse::class.java).fromJson(it)!! },
            DeleteResponseConsumer(this, message, callback), ErrorStateConsumer(this))
    }

    private fun postFile(userName: String?, senderId: String, file: File, ok: Consumer<Message>, err: Consumer<Throwable>) {
        val url = url("files", senderId).newBuilder().addQueryParameter("name", file.name)
            .addQueryParameter("userName", userName).build()
        val body = RequestBody.create(MediaType.get("application/octet-stream"), file)
        call(file.path, Request.Builder().url(url).post(body).build(), { messageAdapter.fromJson(it)!! }, ok, err)
    }

    private fun url(path: String, senderId: String? = SessionHolder.userId()) =
        HttpUrl.get("$serverUrl/conversations/$conversationId/$path").newBuilder()
            .addQueryParameter("senderId", senderId).build()

    private fun <T> call(key: String?, request: Request, parse: (String) -> T, ok: Consumer<T>, err: Consumer<Throwable>) {
        val job = scope.launch {
            try {
                val result = parse(fetch(request))
                handler.post { ok.accept(result) }
            } catch (e: Throwable) {
                // A cancelled call ends here too.
                handler.post { err.accept(e) }
            }
        }
        key?.let { pending[it] = job }
        lastCall = job
    }

    private suspend fun fetch(request: Request): String {
        val response = suspendCancellableCoroutine<Response> { continuation ->
            val call = client.newCall(request)
            val callback = CancellableCallback(call, continuation)
            continuation.invokeOnCancellation(callback)
            call.enqueue(callback)
        }
        return response.use {
            if (!it.isSuccessful) throw IOException("HTTP ${it.code()}")
            it.body()!!.string()
        }
    }
}

/** Holds the current state; publish stores a new one and hands it to the observer. */
class StateHolder<T>(initial: T?) {
    @Volatile
    var value: T? = initial
        private set
    var observer: ((T?) -> Unit)? = null

    fun publish(next: T?) {
        value = next
        observer?.invoke(next)
    }
}
