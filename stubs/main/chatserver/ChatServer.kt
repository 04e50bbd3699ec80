// Stand-in for the chat server: socket.io and JSON over HTTP on 127.0.0.1:8090, messages kept in
// memory per conversation. A socket emits "join" (conversation id, user id) to get that
// conversation's "new message" and "message deleted" events, unless it is the one that caused them.
// Socket.io runs over long-polling only: with the websocket upgrade, pushes were lost now and then.
package chatserver

import com.squareup.moshi.Moshi
import io.socket.engineio.server.EngineIoServer
import io.socket.socketio.server.SocketIoServer
import io.socket.socketio.server.SocketIoSocket
import org.eclipse.jetty.server.Server
import org.eclipse.jetty.servlet.ServletContextHandler
import org.eclipse.jetty.servlet.ServletHolder
import java.net.InetSocketAddress
import java.time.Instant
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import javax.servlet.http.HttpServlet
import javax.servlet.http.HttpServletRequest
import javax.servlet.http.HttpServletResponse

object ChatServer {
    const val PORT = 8090
    private const val PAGE_SIZE = 20
    private var server: Server? = null
    private val json = Moshi.Builder().build().adapter(Any::class.java)

    /** Messages per conversation, oldest first. */
    private val conversations = HashMap<String, MutableList<Map<String, Any?>>>()
    private val files = ConcurrentHashMap<String, ByteArray>()

    /** When each user (conversation id, user id) last loaded a conversation's newest page. */
    private val lastLoaded = HashMap<Pair<String, String?>, Instant>()
    private val api = Api()

    /** Joined sockets: their conversation id and user id. */
    private val members = ConcurrentHashMap<SocketIoSocket, Pair<String, String>>()

    @JvmStatic
    @Synchronized
    fun ensureStarted() {
        if (server != null) return
        val engine = EngineIoServer()
        SocketIoServer(engine).namespace("/").on("connection") { args ->
            val socket = args[0] as SocketIoSocket
            socket.on("join") { a -> members[socket] = Pair(a[0].toString(), a.getOrNull(1).toString()) }
            socket.on("disconnect") { members.remove(socket) }
        }
        val context = ServletContextHandler(ServletContextHandler.NO_SESSIONS)
        context.addServlet(ServletHolder(object : HttpServlet() {
            override fun service(req: HttpServletRequest, resp: HttpServletResponse) = engine.handleRequest(req, resp)
        }), "/socket.io/*")
        context.addServlet(ServletHolder(api), "/*")
        server = Server(InetSocketAddress("127.0.0.1", PORT)).apply {
            handler = context
            start()
        }
    }

    /** Back to no messages, no files and no connections, as after a restart. */
    @JvmStatic
    fun reset() {
        members.keys.forEach { it.disconnect(true) }
        members.clear()
        synchronized(api) {
            conversations.clear()
            lastLoaded.clear()
        }
        files.clear()
    }

    /** The messages that other members sent to the conversation since the user last loaded it. */
    @JvmStatic
    fun unseen(conversationId: String, userId: String): Int = synchronized(api) {
        val since = lastLoaded[Pair(conversationId, userId)] ?: Instant.EPOCH
        conversations[conversationId].orEmpty().count {
            (it["sender"] as Map<*, *>)["id"] != userId && Instant.parse(it["createdAt"] as String) > since
        }
    }

    /** Down, as when the server is stopped: connections are refused until ensureStarted. */
    @JvmStatic
    @Synchronized
    fun stop() {
        reset()
        server?.stop()
        server = null
    }

    @JvmStatic
    fun main(args: Array<String>) {
        ensureStarted()
        println("chat server stand-in listening on 127.0.0.1:$PORT")
    }

    private fun push(conversationId: String, senderId: String?, event: String, body: Any) {
        val text = json.toJson(body)
        members.filter { it.value.first == conversationId && it.value.second != senderId }
            .keys.forEach { it.send(event, text) }
    }

    /**
     * Every call but a file download needs an x-api-key header and names its user in ?senderId=.
     * /conversations/{id}/messages: GET ?page= (1 = newest, which marks the conversation as seen), POST a message.
     * /conversations/{id}/messages/{messageId}: DELETE the sender's own message.
     * /conversations/{id}/files?name=&userName=: POST the file's bytes as a message.
     * /files/{id}: GET an uploaded file. Calls are served one at a time.
     */
    private class Api : HttpServlet() {
        @Synchronized
        override fun service(req: HttpServletRequest, resp: HttpServletResponse) {
            val path = req.pathInfo.orEmpty().trim('/').split('/')
            if (path[0] == "files" && req.method == "GET") {
                val bytes = files[path.getOrNull(1)] ?: return resp.sendError(404)
                return resp.outputStream.write(bytes)
            }
            if (req.getHeader("x-api-key").isNullOrEmpty()) return resp.sendError(401)
            if (path[0] != "conversations" || path.size < 3) return resp.sendError(404)
            val conversationId = path[1]
            val senderId = req.getParameter("senderId")
            val messages = conversations.getOrPut(conversationId) { ArrayList() }
            val answer: Any = when (req.method + " " + path[2] + if (path.size > 3) "/id" else "") {
                "GET messages" -> {
                    val page = req.getParameter("page")?.toInt() ?: 1
                    if (page == 1) lastLoaded[Pair(conversationId, senderId)] = Instant.now()
                    val newest = messages.reversed()
                    mapOf("messages" to newest.drop((page - 1) * PAGE_SIZE).take(PAGE_SIZE),
                        "hasMorePages" to (newest.size > page * PAGE_SIZE))
                }
                "POST messages" -> {
                    @Suppress("UNCHECKED_CAST")
                    val sent = json.fromJson(req.reader.readText()) as Map<String, Any?>
                    store(messages, conversationId, senderId, sent + mapOf("id" to UUID.randomUUID().toString()))
                }
                "POST files" -> {
                    val id = UUID.randomUUID().toString()
                    files[id] = req.inputStream.readBytes()
                    val url = "http://127.0.0.1:$PORT/files/$id"
                    store(messages, conversationId, senderId, mapOf("id" to id, "senderName" to req.getParameter("userName"),
                        "text" to req.getParameter("name"), "type" to "File", "attachment" to mapOf("url" to url)))
                }
                "DELETE messages/id" -> {
                    val message = messages.find { it["id"] == path[3] } ?: return resp.sendError(404)
                    if ((message["sender"] as Map<*, *>)["id"] != senderId) return resp.sendError(403)
                    messages.remove(message)
                    push(conversationId, senderId, "message deleted", mapOf("id" to path[3]))
                    emptyMap<String, Any>()
                }
                else -> return resp.sendError(404)
            }
            resp.contentType = "application/json"
            resp.writer.write(json.toJson(answer))
        }

        /** Stores a message as sent by senderId and pushes it to the conversation's other members. */
        private fun store(
            messages: MutableList<Map<String, Any?>>, conversationId: String, senderId: String?, fields: Map<String, Any?>
        ): Map<String, Any?> {
            val message = fields + mapOf("conversationId" to conversationId, "sender" to mapOf("id" to senderId),
                "createdAt" to Instant.now().toString(), "status" to "SENT", "isDelivered" to true)
            messages.add(message)
            push(conversationId, senderId, "new message", message)
            return message
        }
    }
}
