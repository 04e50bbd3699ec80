// Stand-in for the chat SDK's "message sent" event.
package chat.sdk.core.event

class SentEvent(val messageId: String?)
