/*
 * Bridges an OkHttp asynchronous call to a coroutine: onResponse resumes it with the response, and
 * onFailure resumes it with the exception unless the call was cancelled. Invoking it as a
 * (Throwable?) -> Unit cancels the call.
 */
package app.network.callback

import kotlinx.coroutines.CancellableContinuation
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class CancellableCallback(
    private val call: Call,
    private val continuation: CancellableContinuation<Response>
) : Callback, (Throwable?) -> Unit {

    fun cancelCall(t: Throwable?) {
        try {
            // Any error from cancel is swallowed, so invoking this never throws.
            call.cancel()
        } catch (ex: Throwable) {
            // Ignore cancel exception
        }
    }

    override fun invoke(cause: Throwable?) = cancelCall(cause)

    override fun onFailure(call: Call, e: IOException) {
        if (call.isCanceled()) return
        continuation.resumeWithException(e)
    }

    override fun onResponse(call: Call, response: Response) {
        // A coroutine cancelled meanwhile does not take the response, so its body is closed here.
        continuation.resume(response) { response.close() }
    }
}
