package uz.myid.android.sdk.capture.view

import android.content.Context
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.FrameLayout
import capture.DetectionCallback
import ui.overlay.CameraOverlayView
import ui.overlay.FaceFrameView
import uz.myid.android.sdk.R

/**
 * The face graphic over the preview: the cover with the circle or ellipse cut out, the frame
 * around it, and the hold countdown that ends in the listener's takePicture.
 */
class FaceGraphicView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private val frame = FaceFrameView(context, null, 0)
    var listener: DetectionCallback? = null
        private set

    /** Seconds left of the hold countdown; 0 while none runs. */
    var countdown = 0
        private set
    /**
     * Each second counts down and shows the new count; at zero it takes the picture and posts
     * nothing more.
     */
    private val tick = Runnable { if (--countdown > 0) showCountdown() else listener?.takePicture() }

    /**
     * The cover goes first, so the frame draws over it.
     */
    init {
        addView(CameraOverlayView(context))
        addView(frame)
    }

    fun setCameraListener(listener: DetectionCallback) {
        this.listener = listener
    }

    fun evaluateDetection(
        detectionBox: RectF,
        attempts: Int,
        onAction: (centered: Boolean, tooSmall: Boolean, tooLarge: Boolean) -> Unit
    ) = frame.evaluateDetection(detectionBox, attempts, onAction)

    fun setFaceIsSuccess(isSuccess: Boolean) = frame.setFaceIsSuccess(isSuccess)

    /** Shows the hold message with the seconds left, once a second, then takes the picture. */
    fun startCountdown(seconds: Int) {
        // Called only while countdown is 0, when no tick is pending, so at most one tick is ever
        // posted.
        countdown = seconds
        showCountdown()
    }

    private fun showCountdown() {
        listener?.showMessage(context.getString(R.string.myid_msg_face_hold), countdown)
        postDelayed(tick, 1000L)
    }

    /** Stops the countdown, so no picture is taken. */
    fun stopAnimation() {
        // Removing the pending tick is what stops takePicture.
        removeCallbacks(tick)
        countdown = 0
    }
}
