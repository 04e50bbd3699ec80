/*
 * Handles a delete response by removing the first message in the repository's current list that
 * matches the deleted one, then publishing a state copy with that list. The callback gets the
 * message's uuid only for a non-null response. When nothing matches, nothing is published or
 * called back.
 */
package com.valvolor.chat.demo.chat.fragment.logic

import com.valvolor.chat.model.message.Message
import com.valvolor.chat.model.response.DeleteResponse
import io.reactivex.functions.Consumer

internal class DeleteResponseConsumer(
    private val repository: MessageRepository,
    private val message: Message,
    private val callback: Consumer<String>
) : Consumer<DeleteResponse> {

    override fun accept(response: DeleteResponse?) {
        val list = repository.state.value?.messages
        // A message matches by uuid, or by id when both ids are known.
        list?.firstOrNull { current ->
            current?.uuid == message.uuid ||
                    (current?.id != null && message.id != null && current?.id == message.id)
        }?.let { existing ->
            list.remove(existing)

            // The list was changed in place, so the old state value already holds the shortened
            // list before this copy is published.
            repository.state.publish(repository.state.value?.copy(messages = list))
            response?.let { callback.accept(message.uuid) }
        }
    }
}
