/*
 * Parses a Retrofit response body into the requested type with Gson.
 */
package com.zaltatro.common.network

import com.google.gson.Gson
import com.google.gson.stream.JsonReader
import okhttp3.ResponseBody
import retrofit2.Converter
import java.io.InputStreamReader
import java.lang.reflect.Type

class GsonResponseBodyConverter<T>(private val gson: Gson, private val type: Type) : Converter<ResponseBody, T> {

    override fun convert(value: ResponseBody): T? {
        try {
            val reader = value.byteStream()
            // Reads the body as UTF-8 regardless of its declared charset, in lenient mode so
            // slightly malformed JSON still parses.
            return gson.fromJson<T>(JsonReader(InputStreamReader(reader, Charsets.UTF_8)).also { it.isLenient = true }, type)
        } finally {
            // Closes the body even when parsing throws.
            value.close()
        }
    }
}
