// Stand-in for the chat SDK's session store: the signed-in user's id, name and API key, set by the
// chat screen from the app's user.
package chat.sdk.core

object SessionHolder {
    @Volatile
    var session = Session(null, null, "")

    fun apiKey(): String = session.apiKey

    fun userId(): String? = session.senderId()
}

class Session(private val userId: String?, private val name: String?, val apiKey: String) {
    fun senderId(): String? = userId

    fun userName(): String? = name
}
