package br.com.mibevel.utils.ui.extensions

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import com.google.gson.Gson

/**
 * The value as Gson JSON text, for the reader to parse back with Gson.
 */
fun SharedPreferences.Editor.putJson(key: String, value: Any?): SharedPreferences.Editor = putString(key, Gson().toJson(value))

fun Bundle.putJson(key: String, value: Any?) = putString(key, Gson().toJson(value))

fun Intent.putJsonExtra(key: String, value: Any?): Intent = putExtra(key, Gson().toJson(value))
