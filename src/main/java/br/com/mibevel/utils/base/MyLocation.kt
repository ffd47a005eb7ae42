/*
 * Keeps the most recent device location in a process-wide singleton and lets callers wait for the
 * first real fix. The setter ignores nulls. When the first non-null location arrives, it posts a
 * ListenerForEventBus event on the default EventBus. registerForRealLocation either answers at
 * once or registers a subscriber that receives that event one time only. Latitude and longitude
 * fall back to fixed default coordinates while nothing is known, and the distance helpers return
 * null unless both points exist.
 */
package br.com.mibevel.utils.base

import android.location.Location
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.Locale

object MyLocation {
    /**
     * Event type posted by the location setter; its subscriber method unregisters the instance on
     * the first event it receives.
     */
    internal open class ListenerForEventBus(val location: Location? = null) {
        @Subscribe(threadMode = ThreadMode.MAIN)
        open fun onEvent(event: ListenerForEventBus) {
            EventBus.getDefault().unregister(this)
        }
    }

    var location: Location? = null
        set(location) {
            // Null writes are dropped, so once set the location never returns to null;
            // isRealLocation then stays true and the event below is posted at most once.
            if (location == null) return
            val isFirstLocation = (field == null)
            field = location
            if(isFirstLocation){
                EventBus.getDefault().post(ListenerForEventBus(location = location))
            }

        }

    val latitude: Double
        get() = location?.latitude ?: -22.8704839

    val longitude: Double
        get() = location?.longitude ?: -43.4315625

    val isRealLocation: Boolean
        get() = location != null

    fun getDistanceTo(location: Location?): Float? {
        // Null when either point is missing; otherwise Location.distanceTo gives the distance in
        // meters.
        return if (location == null || this.location == null) null else this.location!!.distanceTo(location)
    }

    fun getDistanceFormatted(location: Location?): String? {
        return getDistanceFormatted(getDistanceTo(location))
    }

    fun getDistanceFormatted(distance: Float?): String? {
        // Below 1000 the raw float is shown, e.g. 850.5 gives "850.5 m"; 1234.5 becomes 1.2345 and
        // formats as "1.23 Km", and Locale.US keeps the dot as the separator.
        return if (distance == null) null else if (distance < 1000f) "$distance m" else
                String.format(Locale.US, "%.02f", distance / 1000f) + " Km"
    }

    fun registerForRealLocation(listener: Listener?) {
        if (MyLocation.isRealLocation) {
            // The callback runs synchronously on the caller's thread when a location is already
            // known.
            listener?.onLocation(location)
        } else EventBus.getDefault().register(object {
            // Delivers the first location posted by the setter, then stops listening
            @Subscribe(threadMode = ThreadMode.MAIN)
            fun onEvent(event: ListenerForEventBus) {
                EventBus.getDefault().unregister(this)
                listener?.onLocation(event.location)
            }
        })
    }

    interface Listener {
        fun onLocation(location: Location?)
    }
}
