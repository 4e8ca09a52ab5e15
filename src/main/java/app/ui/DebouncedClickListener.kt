/*
 * Runs a click action only when the same view has not been clicked within debounceMillis. Each
 * click time is stored per view, and dropped clicks update it too, so taps that keep coming
 * quickly are all ignored. Views are held weakly.
 */
package app.ui

import android.os.SystemClock
import android.view.View
import java.util.WeakHashMap

class DebouncedClickListener(
    private val onClickAction: () -> Unit,
    private val debounceMillis: Long
) : View.OnClickListener {

    private val lastClickTimes: MutableMap<View, Long> = WeakHashMap()

    override fun onClick(clickedView: View) {
        val lastClickTime = lastClickTimes[clickedView]
        val currentTime = SystemClock.uptimeMillis()

        // Store the latest click time for this view
        lastClickTimes[clickedView] = currentTime

        if (lastClickTime == null || (currentTime - lastClickTime) > debounceMillis) {
            onClickAction()
        }

    }
}
