/*
 * Retrofit converter factory that deserializes every response body with a given Gson instance.
 */
package com.zaltatro.common.network

import com.google.gson.Gson
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import java.lang.reflect.Type

class GsonConverterFactory(private val gson: Gson) : Converter.Factory() {

    /**
     * Returns a converter for any type and never null, so later factories are never consulted for
     * responses, while request bodies fall through to other factories.
     */
    override fun responseBodyConverter(type: Type, annotations: Array<Annotation>, retrofit: Retrofit): Converter<ResponseBody, *>? {
        return GsonResponseBodyConverter<Any>(gson, type)
    }

    companion object {
        @JvmStatic
        fun create(): GsonConverterFactory {
            return create(Gson())
        }

        @JvmStatic
        fun create(gson: Gson): GsonConverterFactory {
            return GsonConverterFactory(gson)
        }
    }
}
