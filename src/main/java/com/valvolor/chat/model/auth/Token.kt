/*
 * Carries the API key that MessageRepository hands to ApiClient when building its client.
 */
package com.valvolor.chat.model.auth

class Token(val apiKey: String)
