package br.com.mibevel.provider.model

/**
 * Holds one value (or none) that several screens share.
 */
class Single<T> {
    private var value: T? = null

    fun get(): T? = value

    fun set(value: T?) {
        this.value = value
    }
}
