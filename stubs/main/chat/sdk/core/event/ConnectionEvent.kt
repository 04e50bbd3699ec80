// Stand-in for the chat SDK's "connected" event.
package chat.sdk.core.event

class ConnectionEvent
