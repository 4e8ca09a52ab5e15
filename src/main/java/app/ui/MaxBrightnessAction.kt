package app.ui

import android.app.Activity
import android.view.WindowManager

/**
 * Sets this window's brightness to full (1f) and keeps the screen on. The attributes are assigned
 * back because the window applies changes only on reassignment.
 */
class MaxBrightnessAction(private val activity: Activity) : () -> Unit {
    override fun invoke() {
        val layoutParams = activity.window.attributes
        layoutParams.screenBrightness = 1f
        activity.window.attributes = layoutParams
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }
}
