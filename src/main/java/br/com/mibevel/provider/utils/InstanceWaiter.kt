/*
 * Holds a value that may arrive later and runs the queued callbacks once a value that passes
 * canNotify is set. Callbacks are queued under the lock, and each one runs at most once because
 * the queue is cleared when it is released.
 */
package br.com.mibevel.provider.utils

open class InstanceWaiter<T: Any?> {
	private var actions: MutableList<(T) -> Unit>? = null

	open var instance: T? = null
		get() = synchronized(this) { field }
		set(value) {
			synchronized(this) { field = value }
			if (canNotify(value)) {
				notify(value!!)
			}
		}
		
	/**
	 * Runs the action at once on the caller's thread if the current value already qualifies;
	 * otherwise it queues the action for the next qualifying set.
	 */
	fun wait(action: (T) -> Unit) {
		val current = synchronized(this) {
			instance.also {
				if (!canNotify(it)) {
					if (actions == null) {
						actions = mutableListOf()
					}

					actions?.add(action)
				}
			}
		}

		if (canNotify(current)) {
			action(current!!)
		}
	}

	protected fun notify(value: T) {
		val list = synchronized(this) {
			actions.also {
				actions = null
			}
		}

		list?.forEach {
			it(value)
		}
	}

	protected open fun canNotify(value: T?): kotlin.Boolean {
		return value != null
	}
	// When strict, only a true value releases the waiting actions
	class Boolean(private val strictly: kotlin.Boolean = true) : InstanceWaiter<kotlin.Boolean?>() {
		override var instance: kotlin.Boolean?
			get() {
				return super.instance
			}
			set(value) {
				synchronized(this) { super.instance = value }
				if (canNotify(value)) {
					notify(value ?: false)
				}
			}
		override fun canNotify(value: kotlin.Boolean?): kotlin.Boolean {
			// When not strict, any non-null value releases the actions. When strict, setting false
			// leaves them queued until true arrives.
			return super.canNotify(value) && ((strictly && value == true) || !strictly)
		}
	}
}
