/*
 * Lenient Gson adapter that reads a JSON number or numeric string as a BigDecimal and writes
 * BigDecimal values back out. read never returns null: null, blank, unparsable or non-scalar
 * tokens are consumed and yield BigDecimal.ZERO.
 */
package com.tools.pay.net.gson

import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import com.google.gson.TypeAdapter
import java.math.BigDecimal

class BigDecimalTypeAdapter() : TypeAdapter<Any>() {

    override fun write(writer: JsonWriter?, value: Any?) {
        writer?.value(value as BigDecimal?)
    }

    override fun read(reader: JsonReader?): Any {
        val next = reader?.peek()
        if (next == JsonToken.NUMBER || next == JsonToken.STRING) {
            val nextString = reader?.nextString()
            // Blank or non-numeric text such as "abc" gives null here, so it falls through to
            // ZERO.
            val bigDecimal = if (nextString.isNullOrBlank()) null else nextString?.toBigDecimalOrNull()
            if(bigDecimal != null){
                return bigDecimal
            }
        }else if(next == JsonToken.NULL){
            reader?.nextNull()
        }else{
            reader?.skipValue()
        }
        return BigDecimal.ZERO;
    }
}
