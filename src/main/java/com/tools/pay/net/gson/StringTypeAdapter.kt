/*
 * Lenient Gson adapter that reads any JSON scalar as a String, keeping numbers as their literal
 * text and booleans as "true" or "false", and writes values back as JSON strings.
 */
package com.tools.pay.net.gson

import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import com.google.gson.TypeAdapter

class StringTypeAdapter : TypeAdapter<Any>() {
    override fun write(writer: JsonWriter?, value: Any?) {
        writer?.value(value as String?)
    }

    override fun read(reader: JsonReader?): Any {
        val next = reader?.peek()
        // Null, array and object tokens leave this default in place, so read never returns null.
        var value = ""
        if (next == JsonToken.STRING || next == JsonToken.NUMBER) {
            value = reader?.nextString() ?: ""
        } else if (next == JsonToken.BOOLEAN) {
            value = reader?.nextBoolean().toString()
        } else if (next == JsonToken.NULL) {
            reader?.nextNull()
        } else {
            reader?.skipValue()
        }
        return value
    }
}
