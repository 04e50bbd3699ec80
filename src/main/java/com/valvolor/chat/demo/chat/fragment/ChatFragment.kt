/*
 * Hosts one chat room's screen and wires it to a ChatPresenter, a RecyclerView and a socket.io
 * connection. onViewCreated publishes the session, builds the presenter, restores saved state,
 * binds the list and buttons, then connects the socket, whose events reach the presenter through
 * listener objects. The presenter touches the screen only through the ChatView object below.
 */
package com.valvolor.chat.demo.chat.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import chat.sdk.core.Session
import chat.sdk.core.SessionHolder
import com.application.xeropan.R
import com.application.xeropan.android.XeropanApplication_
import com.valvolor.chat.demo.chat.fragment.logic.CancelClickListener
import com.valvolor.chat.demo.chat.fragment.logic.ChatPresenter
import com.valvolor.chat.demo.chat.fragment.logic.ChatView
import com.valvolor.chat.demo.chat.fragment.logic.ChatViewState
import com.valvolor.chat.demo.chat.fragment.logic.ConnectListener
import com.valvolor.chat.demo.chat.fragment.logic.DeleteMessageListener
import com.valvolor.chat.demo.chat.fragment.logic.DisconnectListener
import com.valvolor.chat.demo.chat.fragment.logic.NewMessageListener
import com.valvolor.chat.demo.chat.fragment.logic.SendTextClickListener
import io.socket.client.IO
import io.socket.client.Socket

/**
 * A chat room's conversation: the messages, newest at the bottom, and an input with send, cancel
 * and attach. The session is the app's user; new messages and deletions come over socket.io.
 */
class ChatFragment : Fragment() {
    /**
     * Null until onViewCreated; onSaveInstanceState saves nothing while it is null.
     */
    private var presenter: ChatPresenter? = null
    private var socket: Socket? = null
    private lateinit var input: EditText
    private lateinit var list: RecyclerView
    private lateinit var progress: View

    /**
     * The presenter's only handle on the screen; the lateinit views it reads are set in
     * onViewCreated, and any call before that throws.
     */
    private val screen = object : ChatView {
        override val context: AppCompatActivity? get() = activity as AppCompatActivity?
        override val message: String get() = input.text.toString()
        override fun reset() = input.setText("")
        override fun refresh() {
            presenter?.adapter?.notifyDataSetChanged()
        }

        override fun scrollTo(position: Int, smooth: Boolean) {
            // Posting runs the scroll on the UI thread, so socket or worker threads can call this.
            list.post { if (smooth) list.smoothScrollToPosition(position) else list.scrollToPosition(position) }
        }

        override fun setLoading(loading: Boolean) {
            progress.visibility = if (loading) View.VISIBLE else View.GONE
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_chat, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        input = view.findViewById(R.id.chat_input)!!
        list = view.findViewById(R.id.chat_messages)!!
        progress = view.findViewById(R.id.chat_loading)!!
        val app = XeropanApplication_.getInstance()
        // Must come before ChatPresenter is built, because its repository reads SessionHolder's
        // API key when constructed. With no signed-in user the id and name are null, and a missing
        // token becomes an empty string.
        SessionHolder.session = Session(app.user?.id?.toString(), app.user?.name, app.accessToken ?: "")
        val serverUrl = getString(R.string.chat_server_url)
        val presenter = ChatPresenter(screen, arguments?.getString(ARG_CHAT_ROOM_ID), serverUrl)
        this.presenter = presenter
        // The state saved with the screen (onSaveInstanceState) comes back at once.
        savedInstanceState?.getString(STATE)?.let { presenter.repository.state.publish(stateAdapter(presenter).fromJson(it)) }
        // Reverse layout draws position 0 at the bottom, so the newest-first list reads oldest to
        // newest down the screen, and scrollTo(0) shows the newest message.
        list.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, true)
        list.adapter = presenter.adapter
        view.findViewById<View>(R.id.chat_send)!!.setOnClickListener(SendTextClickListener(presenter))
        view.findViewById<View>(R.id.chat_cancel)!!.setOnClickListener(CancelClickListener(presenter))
        view.findViewById<View>(R.id.chat_attach)!!.setOnClickListener {
            startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("*/*"), PICK_FILE)
        }
        // Stays until ConnectRunnable hides it after the socket connects; refreshState keeps it
        // while loading or offline.
        screen.setLoading(true)
        socket = IO.socket(serverUrl).apply {
            // Both connect handlers run on every connect, reconnects included, so the room is
            // joined again each time.
            on(Socket.EVENT_CONNECT, ConnectListener(presenter))
            // The server pushes a room's events to the sockets that joined it.
            on(Socket.EVENT_CONNECT) { emit("join", presenter.repository.conversationId, SessionHolder.userId()) }
            on(Socket.EVENT_DISCONNECT, DisconnectListener(presenter))
            on(EVENT_NEW_MESSAGE, NewMessageListener(presenter))
            on(EVENT_MESSAGE_DELETED, DeleteMessageListener(presenter))
            connect()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val uri = data?.data
        val activity = activity as AppCompatActivity?
        if (requestCode == PICK_FILE && resultCode == Activity.RESULT_OK && uri != null && activity != null) {
            presenter?.sendFile(activity, uri)
        }
    }

    /**
     * Only the repository state is kept, as a JSON string from the same Moshi adapter that
     * onViewCreated reads it back with; a null state saves nothing.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        val presenter = presenter ?: return
        presenter.repository.state.value?.let { outState.putString(STATE, stateAdapter(presenter).toJson(it)) }
    }

    private fun stateAdapter(presenter: ChatPresenter) = presenter.repository.moshi.adapter(ChatViewState::class.java)

    override fun onDestroyView() {
        // off() with no arguments removes every listener first, so the disconnect below reaches
        // none of the presenter's listeners once the view is gone.
        socket?.off()
        socket?.disconnect()
        super.onDestroyView()
    }

    companion object {
        private const val ARG_CHAT_ROOM_ID = "chatRoomId"
        private const val STATE = "chatState"
        private const val PICK_FILE = 1
        private const val EVENT_NEW_MESSAGE = "new message"
        private const val EVENT_MESSAGE_DELETED = "message deleted"

        @JvmStatic
        fun newInstance(chatRoomId: String?): ChatFragment = ChatFragment().apply {
            arguments = Bundle().apply { putString(ARG_CHAT_ROOM_ID, chatRoomId) }
        }
    }
}
