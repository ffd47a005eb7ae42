/*
 * Wraps the next Retrofit response-body converter so that a body whose content length is zero
 * yields null instead of being parsed.
 */
package br.com.mibevel.service.factory

import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import java.lang.reflect.Type

class NullOnEmptyConverterFactory : Converter.Factory() {
    override fun responseBodyConverter(type: Type, annotations: Array<Annotation>, retrofit: Retrofit): Converter<ResponseBody, *>? {
        val delegate = retrofit.nextResponseBodyConverter<Any?>(this, type, annotations)
        return Converter<ResponseBody, Any?> {
            // A length of -1 means unknown and is not zero, so such bodies still go to the
            // delegate.
            if (it.contentLength() == 0L)
                null
            else
                delegate.convert(it)
        }
    }
}
