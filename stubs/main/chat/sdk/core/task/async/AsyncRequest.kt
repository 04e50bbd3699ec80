// Stand-in for the chat SDK's background runner.
package chat.sdk.core.task.async

import java.util.concurrent.Executors

/** Runs a block with both values of a pair on a background thread; a null value skips the call. */
object AsyncRequest {
    private val executor = Executors.newSingleThreadExecutor()

    fun <A, B> request(args: Pair<A?, B?>, block: (A, B) -> Unit) {
        val first = args.first ?: return
        val second = args.second ?: return
        executor.execute { block(first, second) }
    }
}
