/*
 * Hides a view while the on-screen keyboard is open and shows it again once the keyboard is gone,
 * re-checking on every frame of an inset animation. DISPATCH_MODE_STOP keeps the animation from
 * being dispatched on to the view's children.
 */
package app.input

import android.view.View
import androidx.core.graphics.Insets
import androidx.core.view.WindowInsetsAnimationCompat
import androidx.core.view.WindowInsetsCompat
import app.ui.setVisibleIf

class ImeVisibilityCallback(
    private val view: View
) : WindowInsetsAnimationCompat.Callback(WindowInsetsAnimationCompat.Callback.DISPATCH_MODE_STOP) {

    override fun onProgress(
        insets: WindowInsetsCompat,
        runningAnimations: MutableList<WindowInsetsAnimationCompat>
    ): WindowInsetsCompat {

        val imeInsets = insets.getInsets(WindowInsetsCompat.Type.ime())
        val systemBarsInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())

        // The keyboard height is the IME inset minus the system bar inset, clamped at zero, so the
        // navigation bar alone never counts as an open keyboard.
        val keyboardHeight = Insets.max(
            Insets.subtract(imeInsets, systemBarsInsets),
            Insets.NONE
        ).bottom

        val isHidden = keyboardHeight <= 0
        view.setVisibleIf(isHidden)
        return insets
    }

    override fun onEnd(animation: WindowInsetsAnimationCompat) {}
}
