package com.valvolor.chat.core.api

/** Told by ApiClient about failed calls, with the response body where there is one. */
interface ConnectionErrorListener {
    fun onUnauthorized(body: String)
    fun onNotFound(body: String)
    fun onServerError(body: String)
    fun onTimeout()
    fun onMalformedJson()
}
