/*
 * Shows either a single themed button with a label or a stepper with minus and plus sides around a
 * count. Clicks change a local quantity at once and redraw through processViewByQuantity.
 * delayedQuantityUpdate restarts a timer, so onQuantityChanged fires once after a quiet period,
 * and only if the count differs from the value at the start of the burst. verifyNecessityLogin and
 * hasDefaultSellerWhiteLabel, both read from shared preferences, block changes. Under the first,
 * the timer still runs and reports 0. onModeChanged reports switches between label and count.
 */
package br.com.mibevel.utils.ui.widget

import android.content.Context
import android.content.SharedPreferences
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.model.MibevelTheme
import br.com.mibevel.service.singleton.MibevelConfig
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.service.singleton.StoreTheme
import br.com.mibevel.utils.ui.R
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.extensions.isVisible
import br.com.mibevel.utils.ui.extensions.visible

class MutableQuantityButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : FrameLayout(context, attrs, defStyle) {
	/**
	 * Zero shows the label text; any other value shows the number itself.
	 */
	private var quantity: Int = 0

	var onQuantityChanged: OnQuantityChanged? = null
	var onModeChanged: OnModeChanged? = null

	/**
	 * True while a timer is pending, so the side buttons keep the baseline from the first click of
	 * a burst.
	 */
	private var delayedUpdate = false
	private var delayedStartQuantity: Int = 0
	/**
	 * Example: quantity 2, then plus, plus, minus within the delay: the baseline stays 2 and the
	 * quantity is 3, so 3 is reported and becomes the new baseline. Plus then minus returns to 2,
	 * and nothing is reported.
	 */
	private val delayedQuantityUpdater: Runnable = Runnable {
		delayedUpdate = false

		// While blocked it always reports 0 and leaves the baseline untouched.
		if (verifyNecessityLogin() || hasDefaultSellerWhiteLabel()) {
			onQuantityChanged?.onQuantityChanged(0)
			return@Runnable
		}

		if (delayedStartQuantity != quantity) {
			delayedStartQuantity = quantity
			onQuantityChanged?.onQuantityChanged(quantity)
		}
	}

	/**
	 * These are resolved on first use, which comes after the inflate in init.
	 */
	private val leftButton: FrameLayout by lazy { findViewById<FrameLayout>(R.id.mutable_quantity_button_left) }
	private val rightButton: FrameLayout by lazy { findViewById<FrameLayout>(R.id.mutable_quantity_button_right) }
	private val middle: TextView by lazy { findViewById<TextView>(R.id.mutable_quantity_button_middle) }
	private val loading: ProgressBar by lazy { findViewById<ProgressBar>(R.id.mutable_quantity_button_loading) }

	private var text: CharSequence = ""

	/**
	 * Kept so that onModeChanged fires only on a real transition.
	 */
	private var lastState: State = State.NORMAL

	/**
	 * Set from the mqb_round attribute; it picks rounded or flat drawables for the body and sides.
	 */
	private var round: Boolean = false

	/**
	 * Each click restarts this wait.
	 */
	public var changeDelayMillis = 1000L // 1 segundo por padrão

	init {
		// Must run before the lazy views are touched below.
		View.inflate(context, R.layout.widget_mutable_quantity_button, this)

		if (attrs != null) {
			val arr = context.theme.obtainStyledAttributes(attrs, R.styleable.MutableQuantityButton, defStyle, 0)

			try {
				val text: CharSequence? = arr.getText(R.styleable.MutableQuantityButton_android_text)
				round = arr.getBoolean(R.styleable.MutableQuantityButton_mqb_round, false)

				this.text =  text ?: ""
			} finally {
				arr.recycle()
			}
		}

		background = getFormattedBackground()

		formatSidesBackground()

		// The body only acts from label mode. Even when blocked, it starts the timer, so a login
		// block still yields a report of 0.
		this.setOnClickListener {
			if (loading.isVisible()) {
				return@setOnClickListener
			}

			if (quantity <= 0) {
				if (!verifyNecessityLogin() && !hasDefaultSellerWhiteLabel()) {
					delayedStartQuantity = quantity
					quantity = 1
				}

				delayedQuantityUpdate()
				processViewByQuantity()
			}
		}

		rightButton.setOnClickListener {
			// Captures the baseline only on the first click of a burst.
			if (!delayedUpdate) {
				delayedStartQuantity = quantity
			}

			// Returns without scheduling anything, so no callback fires.
			if (hasDefaultSellerWhiteLabel()) {
				return@setOnClickListener
			}

			// Leaves the quantity unchanged but restarts the timer, so the runnable reports 0.
			if (verifyNecessityLogin()) {
				delayedQuantityUpdate()
				processViewByQuantity()
				return@setOnClickListener
			}

			quantity++

			delayedQuantityUpdate()
			processViewByQuantity()
		}

		leftButton.setOnClickListener {
			if (!delayedUpdate) {
				delayedStartQuantity = quantity
			}

			if (hasDefaultSellerWhiteLabel()) {
				return@setOnClickListener
			}

			if (verifyNecessityLogin()) {
				delayedQuantityUpdate()
				processViewByQuantity()
				return@setOnClickListener
			}

			quantity--

			delayedQuantityUpdate()
			processViewByQuantity()
		}
	}

	/**
	 * The sides are always recolored. The body is redrawn only in label mode or while loading,
	 * because in quantity mode the body background is null and the middle carries the color.
	 */
	public fun setIsEnabled(enabled: Boolean) {
		isEnabled = enabled
		formatSidesBackground()
		if (lastState == State.NORMAL || loading.isVisible()) {
			background = getFormattedBackground()
		}
	}

	/**
	 * Does not restart the timer, but a pending one will compare this new value with its baseline.
	 */
	public fun setQuantity(quantity: Int) {
		this.quantity = quantity
		setIndeterminate(false)
		processViewByQuantity()
	}

	@JvmOverloads
	public fun setIndeterminate(isIndeterminate: Boolean = true) {
		if (isIndeterminate) {
			loading.visible()
			middle.gone()
			leftButton.gone()
			rightButton.gone()

			background = getFormattedBackground()
		} else {
			loading.gone()
			middle.visible()
		}
	}

	public fun getQuantity(): Int {
		return quantity
	}

	public fun setText(text: CharSequence?) {
		if (text == null) {
			this.text = ""
		} else {
			this.text = text
		}

		processViewByQuantity()
	}

	/**
	 * Remove-then-post keeps a single pending update. The handler is null while the view is
	 * detached, and then nothing is scheduled.
	 */
	private fun delayedQuantityUpdate() {
		delayedUpdate = true
		handler?.removeCallbacks(delayedQuantityUpdater)
		handler?.postDelayed(delayedQuantityUpdater, changeDelayMillis)
	}

	private fun setQuantityMode(isQuantity: Boolean) {
		var newState = if (isQuantity) State.QUANTITY else State.NORMAL

		// The listener is called before lastState is updated.
		if (lastState != newState) {
			onModeChanged?.onModeChanged(isQuantity)
			lastState = newState
		}

		if (isQuantity) {
			leftButton.visible()
			rightButton.visible()

			// In quantity mode the middle takes the buy color and the frame background is cleared,
			// so the side drawables stand alone.
			middle.setBackgroundColor(theme.buyButtonColor.formattedColor)
			background = null
		} else {

			leftButton.gone()
			rightButton.gone()

			middle.background = null
			background = getFormattedBackground()
		}
	}

	private fun processViewByQuantity() {
		if (quantity == 0) {
			setQuantityMode(false)
			middle.text = text
		} else {
			setQuantityMode(true)
			middle.text = quantity.toString()
		}
	}

	/**
	 * mutate() gives each call its own drawable state, so the color filters do not affect other
	 * users of these resources.
	 */
	private fun formatSidesBackground() {
		var left: Drawable = if (round) {
			ContextCompat.getDrawable(context, R.drawable.mutable_quantity_background_round_left)!!.mutate()
		} else {
			ContextCompat.getDrawable(context, R.drawable.flat_button)!!.mutate()
		}

		var right: Drawable = if (round) {
			ContextCompat.getDrawable(context, R.drawable.mutable_quantity_background_round_right)!!.mutate()
		} else {
			ContextCompat.getDrawable(context, R.drawable.flat_button)!!.mutate()
		}

		if (isEnabled) {
			left.setColorFilter(theme.buyButtonColor.formattedColor, PorterDuff.Mode.SRC_IN)
			right.setColorFilter(theme.buyButtonColor.formattedColor, PorterDuff.Mode.SRC_IN)
		} else {
			// Disabled sides use light_gray, while the disabled body uses gray.
			left.setColorFilter(ContextCompat.getColor(context, R.color.light_gray), PorterDuff.Mode.SRC_IN)
			right.setColorFilter(ContextCompat.getColor(context, R.color.light_gray), PorterDuff.Mode.SRC_IN)
		}

		leftButton.background = left
		rightButton.background = right
	}

	/**
	 * Read on every access; layout previews in edit mode get the mocked theme.
	 */
	private val theme: MibevelTheme
		get() {
			return when {
				isInEditMode -> StoreTheme.getMockedTheme()
				else -> StoreTheme.getInstance().mibevelTheme
			}
		}

	private fun getFormattedBackground(): Drawable {
		var background: Drawable = if (round) {
			ContextCompat.getDrawable(context, R.drawable.radius_button)!!.mutate()
		} else {
			ContextCompat.getDrawable(context, R.drawable.flat_button)!!.mutate()
		}

		if (isEnabled) {
			background.setColorFilter(theme.buyButtonColor.formattedColor, PorterDuff.Mode.SRC_IN)
		} else {
			background.setColorFilter(ContextCompat.getColor(context, R.color.gray), PorterDuff.Mode.SRC_IN)
		}

		return background
	}

	/**
	 * True only when demandLoginWhenAddToCart is set and the stored "clientData" string is empty
	 * or absent.
	 */
	private fun verifyNecessityLogin(): Boolean {
		if (StoreConfig.getBoolean(ConfigurationEnum.demandLoginWhenAddToCart)) {
			val auth = MibevelConfig
					.getInstance()
					.getSharedPreferences(context)
					.getString("clientData", "") ?: ""
			return auth.isEmpty()
		}
		return false
	}

	/**
	 * Any non-empty value under this key blocks every quantity change.
	 */
	private fun hasDefaultSellerWhiteLabel(): Boolean {
		val saved = getSharedPreference().getString("DEFAULT_SAVED_SWL_STORE", "")
		return !(saved.isNullOrEmpty())
	}

	private fun getSharedPreference(): SharedPreferences {
		return MibevelConfig.getInstance().getSharedPreferences(context)
	}

	public interface OnQuantityChanged {
		fun onQuantityChanged(quantity: Int)
	}

	public interface OnModeChanged {
		fun onModeChanged(quantityMode: Boolean)
	}

	enum class State {
		QUANTITY,
		NORMAL
	}
}
