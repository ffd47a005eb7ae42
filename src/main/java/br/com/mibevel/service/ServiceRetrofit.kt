/*
 * Builds a Retrofit instance with an OkHttp client, with 15-second read and connect timeouts and a
 * lenient Gson. The client runs a logging interceptor at level NONE before ServiceInterceptor.
 * Each getRetrofit call builds a new client and Retrofit.
 */
package br.com.mibevel.service

import br.com.mibevel.service.factory.NullOnEmptyConverterFactory
import br.com.mibevel.service.interceptors.ServiceInterceptor
import br.com.mibevel.service.singleton.MibevelServiceConfig

import com.google.gson.Gson
import com.google.gson.GsonBuilder

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ServiceRetrofit {
    fun getRetrofit(): Retrofit {
        // Retrofit consults converter factories in the order they are added, so
        // NullOnEmptyConverterFactory gets the first chance at each body before Gson. The base URL
        // is read from config on every call.
        return Retrofit.Builder()
            .client(this.getClient())
            .baseUrl(MibevelServiceConfig.url)
            .addConverterFactory(NullOnEmptyConverterFactory())
            .addConverterFactory(GsonConverterFactory.create(this.getGsonBuilder()))
            .build()
    }

    private fun getGsonBuilder(): Gson {
        return GsonBuilder()
            .setLenient()
            .create()
    }

    private fun getClient(): OkHttpClient {
        return OkHttpClient.Builder()
            .addInterceptor(this.getLogging())
            .addInterceptor(ServiceInterceptor())
            .readTimeout(15L, TimeUnit.SECONDS)
            .connectTimeout(15L, TimeUnit.SECONDS)
            .build()
    }

    private fun getLogging(): HttpLoggingInterceptor {
        val logging = HttpLoggingInterceptor()
        logging.level = HttpLoggingInterceptor.Level.NONE

        return logging
    }
}
