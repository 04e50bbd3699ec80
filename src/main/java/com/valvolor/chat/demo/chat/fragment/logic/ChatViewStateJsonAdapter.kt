/*
 * Converts ChatViewState to and from a JSON object with the keys isLoading, messages and
 * hasMorePages, using Moshi adapters for the boolean and message-list fields. Reading records in a
 * bit mask which keys were present. The mask goes to the Kotlin constructor that fills in
 * defaults, so absent keys get the class's default values.
 */
package com.valvolor.chat.demo.chat.fragment.logic

import com.valvolor.chat.model.message.Message
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ChatViewStateJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ChatViewState>() {
    /**
     * The index order here is what selectName returns: 0 for isLoading, 1 for messages, 2 for
     * hasMorePages.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("isLoading",
            "messages", "hasMorePages")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
            emptySet(), "isLoading")

    private val mutableListOfNullableMessageAdapter: JsonAdapter<List<Message>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, Message::class.java),
            emptySet(), "messages")

    /**
     * Cached after the first reflective lookup, so later reads skip getDeclaredConstructor.
     */
    @Volatile
    private var constructorRef: Constructor<ChatViewState>? = null

    override fun toString(): String = "GeneratedJsonAdapter(${"ChatViewState"})"

    override fun fromJson(reader: JsonReader): ChatViewState {
        var isLoading: Boolean = false
        var messages: List<Message>? = null
        var hasMorePages: Boolean = false
        // A bit stays set for each property missing from the JSON, so the constructor uses its default
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit JSON null throws. An absent key instead leaves its bit set, and
                    // the default applies.
                    isLoading = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isLoading", "isLoading", reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }

                1 -> {
                    messages = mutableListOfNullableMessageAdapter.fromJson(reader) ?: throw Util.unexpectedNull("messages", "messages", reader)
                    // Example: JSON holding only messages leaves mask0 at -3, with bits 0 and 2
                    // still set, so isLoading and hasMorePages take the class defaults.
                    mask0 = mask0 and 0xfffffffd.toInt()
                }

                2 -> {
                    hasMorePages = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("hasMorePages", "hasMorePages", reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The constructor that takes the three values, the mask and a marker is the one Kotlin
        // generates for default arguments. Null is passed for the marker.
        val localConstructor: Constructor<ChatViewState> = this.constructorRef
                ?: ChatViewState::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
                        List::class.java, Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
        return localConstructor.newInstance(
                isLoading,
                messages,
                hasMorePages,
                mask0,
                null
        )
    }

    override fun toJson(writer: JsonWriter, value: ChatViewState?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        // All three keys are always written, in the same order as the reader's options.
        writer.beginObject()
        writer.name("isLoading")
        booleanAdapter.toJson(writer, value.isLoading)

        writer.name("messages")
        mutableListOfNullableMessageAdapter.toJson(writer, value.messages)

        writer.name("hasMorePages")
        booleanAdapter.toJson(writer, value.hasMorePages)
        writer.endObject()
    }
}
