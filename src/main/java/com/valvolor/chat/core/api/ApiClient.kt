/*
 * Builds two OkHttp clients on first use, each with the same timeouts, logging and response
 * checking. They differ only in where the x-api-key header comes from: the session's key or the
 * token's key. Interceptors run in the order they are added, so the key is set before
 * handleResponse and the logger see the request. handleResponse reports 401, 404, other
 * unsuccessful statuses, timeouts and other errors to the listener, then passes the same response
 * or exception on.
 */
package com.valvolor.chat.core.api

import android.util.Log
import chat.sdk.core.SessionHolder
import com.valvolor.chat.model.auth.Token
import com.squareup.moshi.JsonDataException
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import java.net.SocketTimeoutException
import java.util.concurrent.TimeUnit

class ApiClient(private var onConnectionErrorListener: ConnectionErrorListener, private var token: Token?) {

    private val httpClient by lazy { buildHttpClient() }
    val authorizedHttpClient: OkHttpClient by lazy { buildAuthorizedHttpClient() }

    /**
     * BODY level logs the headers and bodies of both request and response, with the key header's
     * value redacted.
     */
    private fun configureLogging(builder: OkHttpClient.Builder) = builder.addInterceptor(
        HttpLoggingInterceptor().apply {
            level = HttpLoggingInterceptor.Level.BODY
            // Keep API keys out of the log
            redactHeader("x-api-key")
        }
    )
    private fun buildHttpClient() = OkHttpClient.Builder().apply {
        connectTimeout(10, TimeUnit.SECONDS)
        readTimeout(30, TimeUnit.SECONDS)
        writeTimeout(30, TimeUnit.SECONDS)
        addInterceptor { chain -> interceptWithApiKey(chain) }
        addInterceptor { chain -> handleResponse(chain) }
        configureLogging(this)
    }.build()
    private fun buildAuthorizedHttpClient() = OkHttpClient.Builder().apply {
        connectTimeout(10, TimeUnit.SECONDS)
        readTimeout(30, TimeUnit.SECONDS)
        writeTimeout(30, TimeUnit.SECONDS)
        // The lambda reads token each time a request runs, so this client needs a non-null token
        // at that moment.
        addInterceptor { chain -> interceptWithToken(chain, token!!) }
        addInterceptor { chain -> handleResponse(chain) }
        configureLogging(this)
    }.build()

    private fun interceptWithApiKey(chain: Interceptor.Chain): Response{
        val newRequest = chain.request().newBuilder()
        // header replaces any x-api-key already on the request rather than adding a second one.
        newRequest.header("x-api-key", SessionHolder.apiKey())
        return chain.proceed(newRequest.build())
    }

    private fun interceptWithToken(chain: Interceptor.Chain, token: Token): Response {
        val newRequest = chain.request().newBuilder()
        newRequest.header("x-api-key", token.apiKey)
        return chain.proceed(newRequest.build())
    }

    /**
     * Failed responses are still returned after the listener is told. 401 and 404 are checked
     * before the general failure branch. A timeout, JSON or other error is rethrown, so the call
     * fails.
     */
    private fun handleResponse(chain: Interceptor.Chain): Response? {
        try {
            val response = chain.proceed(chain.request())
            if (response.code() == 401) {
                // peekBody copies the body without consuming it, so the caller can still read the
                // returned response.
                val responseBodyCopy = response.peekBody(Long.MAX_VALUE)
                Log.e(ApiClient::class.java.simpleName, "Session invalid")
                onConnectionErrorListener.onUnauthorized(responseBodyCopy.string())
            } else if (response.code() == 404) {
                val responseBodyCopy = response.peekBody(Long.MAX_VALUE)
                Log.e(ApiClient::class.java.simpleName, "Unreachable server")
                onConnectionErrorListener.onNotFound(responseBodyCopy.string())
            } else if (!response.isSuccessful) {
                val responseBodyCopy = response.peekBody(Long.MAX_VALUE)
                Log.e(ApiClient::class.java.simpleName, "Server error")
                onConnectionErrorListener.onServerError(responseBodyCopy.string())
            }
            return response
        } catch(e: SocketTimeoutException) {
            Log.e(ApiClient::class.java.simpleName, "Socket timeout")
            e.printStackTrace()
            onConnectionErrorListener.onTimeout()
            throw e
        } catch (e: JsonDataException) {
            Log.e(ApiClient::class.java.simpleName, "Malformed JSON")
            onConnectionErrorListener.onMalformedJson()
            throw e
        } catch (e: Exception) {
            Log.e(ApiClient::class.java.simpleName, "Generic error")
            // An exception whose message contains Canceled is rethrown without telling the
            // listener. Any other error first reports onServerError with an empty body.
            if (e.message?.contains("Canceled") == true) {
                throw e
            }
            onConnectionErrorListener.onServerError("")
            throw e
        }
    }
}
