/*
 * On any error, publishes a copy of the repository state with isLoading set to false.
 */
package com.valvolor.chat.demo.chat.fragment.logic

import io.reactivex.functions.Consumer

internal class ErrorStateConsumer(private val repository: MessageRepository) : Consumer<Throwable> {
    override fun accept(t: Throwable?) {
        repository.state.publish(repository.state.value?.copy(isLoading = false))
    }
}
