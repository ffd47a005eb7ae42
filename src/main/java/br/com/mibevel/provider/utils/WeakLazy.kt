/*
 * Property delegate that caches the computed value behind a weak reference and calls content()
 * again whenever the garbage collector has cleared the previous value.
 */
package br.com.mibevel.provider.utils

import java.lang.ref.WeakReference

import kotlin.reflect.KProperty

class WeakLazy<out T> (private val content: () -> T) {
	private var weak: WeakReference<@UnsafeVariance T> = WeakReference<T>(null)
	
	operator fun getValue(thisRef: Any?, property: KProperty<*>): T {
    	weak.get()?.let { return it }
    	return content().also {
	    	weak = WeakReference(it)
	    }
	}

	operator fun setValue(thisRef: Any?, property: KProperty<*>, value: @UnsafeVariance T) {
		// Assignment always throws, so a var delegated here compiles but can never be set.
		throw RuntimeException("Can not reassign ${this.javaClass.simpleName}")
	}
}
