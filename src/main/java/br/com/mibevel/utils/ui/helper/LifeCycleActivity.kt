/*
 * Activity base that tracks start and resume state and holds actions back until the activity is
 * resumed. doWhenResumed runs an action at once while resumed and otherwise queues it, and
 * onResume drains the queue after super.onResume. The monitor on this keeps the resumed flag and
 * the queue consistent with each other.
 */
package br.com.mibevel.utils.ui.helper

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import java.util.concurrent.atomic.AtomicBoolean

abstract class LifeCycleActivity : AppCompatActivity() {
  private var mIsCreated = false
  private val mIsStarted = AtomicBoolean(false)
  private val mIsResumed = AtomicBoolean(false)
  private var actionsWhenResumed: MutableList<() -> Unit>? = null

  /**
   * True from onStart until onStop, and while resumed.
   */
  protected val isVisible: Boolean
    get() = mIsResumed.get() || mIsStarted.get()

  protected val isActive: Boolean
    get() = mIsResumed.get()

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    mIsCreated = true
  }

  override fun onDestroy() {
    super.onDestroy()
    mIsCreated = false
  }

  override fun onStart() {
    super.onStart()
    mIsStarted.set(true)
  }

  override fun onStop() {
    super.onStop()
    mIsStarted.set(false)
  }

  override fun onResume() {
    super.onResume()

    var oldActionPendingList: MutableList<() -> Unit>? = null
    synchronized(this) {
      mIsResumed.set(true)
      // The list is detached under the lock and run outside it, so actions do not run while the
      // monitor is held. The flag is already true, so a nested doWhenResumed call runs at once
      // instead of queueing.
      oldActionPendingList = actionsWhenResumed
      actionsWhenResumed = null
    }
    oldActionPendingList?.run {
      forEach { it() }
    }
  }

  override fun onPause() {
    synchronized(this) {
      // Cleared before super.onPause, so any doWhenResumed call from this point queues until the
      // next onResume.
      mIsResumed.set(false)
    }
    super.onPause()
  }

  protected fun doWhenResumed(action: () -> Unit) {
    synchronized(this) {
      if (!mIsResumed.get()) {
        if (actionsWhenResumed == null) actionsWhenResumed = mutableListOf()
        actionsWhenResumed?.add(action)
        return
      }
    }
    action()
  }
}
