package input

import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsAnimationCompat
import androidx.core.view.WindowInsetsCompat

/**
 * Pads the view it is set on by the system bars and the keyboard, so the form stays above the
 * keyboard. While an insets animation runs, the padding follows each frame of it instead of
 * jumping to the end state the insets listener is given at its start.
 */
class InsetsCallback(window: Window) :
    WindowInsetsAnimationCompat.Callback(DISPATCH_MODE_CONTINUE_ON_SUBTREE),
    OnApplyWindowInsetsListener {

    /** The animation callbacks do not name the view, so the one the insets were applied to is kept. */
    private var view: View? = null
    private var lastInsets: WindowInsetsCompat? = null
    private var animating = false

    init {
        // The window hands all insets to the content, which pads itself; adjustResize makes older
        // devices report the keyboard as an inset too.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        @Suppress("DEPRECATION")
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
    }

    override fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        this.view = view
        lastInsets = insets
        // During an animation the end-state insets are only kept. onEnd applies them.
        if (!animating) pad(insets)
        // Returned unconsumed, so child views still receive them.
        return insets
    }

    override fun onPrepare(animation: WindowInsetsAnimationCompat) {
        // onPrepare runs before the listener gets this animation's end-state insets, so those are
        // not applied early.
        animating = true
    }

    override fun onProgress(
        insets: WindowInsetsCompat,
        runningAnimations: MutableList<WindowInsetsAnimationCompat>,
    ): WindowInsetsCompat {
        pad(insets)
        return insets
    }

    override fun onEnd(animation: WindowInsetsAnimationCompat) {
        animating = false
        // After the last frame, pads to the final insets so the end state is exact.
        lastInsets?.let(::pad)
    }

    private fun pad(insets: WindowInsetsCompat) {
        // Combining the types takes the larger value per side, so the bottom uses the keyboard
        // height while it is shown.
        val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.ime())
        view?.setPadding(bars.left, bars.top, bars.right, bars.bottom)
    }
}
