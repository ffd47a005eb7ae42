/*
 * Four states a load can be in, including an empty answer.
 */
package br.com.mibevel.provider.model.viewmodel

enum class Status {
    LOADING,
    SUCCESS,
    ERROR,
    EMPTY_RESPONSE
}
