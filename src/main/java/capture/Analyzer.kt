/*
 * Lets only one camera frame at a time into recognition. analyze turns the frame into an ML Kit
 * input image, the subclass runs the recognition and gets results scaled to the display, and the
 * completion listener then frees the gate and closes the frame.
 */
package capture

import android.annotation.SuppressLint
import android.content.Context
import androidx.camera.core.ImageProxy
import com.google.android.gms.tasks.Task
import com.google.mlkit.vision.common.InputImage

/**
 * Runs one recognition per camera frame; frames that arrive while one is running, or after
 * [release], are dropped.
 */
abstract class Analyzer(private val context: Context) {

    /**
     * Set when a recognition starts and cleared only in its completion listener, so each frame is
     * closed once, either on the early return or when its task completes.
     */
    private var busy = false
    private var released = false

    @SuppressLint("UnsafeOptInUsageError")
    open fun analyze(imageProxy: ImageProxy) {
        val mediaImage = imageProxy.image
        if (busy || released || mediaImage == null) {
            imageProxy.close()
            return
        }
        busy = true
        val rotation = imageProxy.imageInfo.rotationDegrees
        // Sizes as the user sees the frame, so results map onto the screen.
        val rotated = rotation == 90 || rotation == 270
        // A 640x480 frame rotated 90 degrees counts as 480 wide and 640 high.
        val imageWidth = if (rotated) imageProxy.height else imageProxy.width
        val imageHeight = if (rotated) imageProxy.width else imageProxy.height
        val metrics = context.resources.displayMetrics
        runRecognition(InputImage.fromMediaImage(mediaImage, rotation))
            .addOnSuccessListener { results ->
                if (!released) {
                    // The scales map image pixels to screen pixels: a 1080-wide display over a
                    // 480-wide image gives 2.25.
                    onResults(
                        results,
                        metrics.widthPixels.toFloat() / imageWidth,
                        metrics.heightPixels.toFloat() / imageHeight
                    )
                }
            }
            .addOnFailureListener { onFailure(it) }
            .addOnCompleteListener {
                busy = false
                imageProxy.close()
            }
    }

    open fun release() {
        // A recognition already running still completes and closes its frame; only its results are
        // held back, while failures are still passed on.
        released = true
    }

    protected abstract fun runRecognition(image: InputImage): Task<*>

    protected abstract fun onResults(results: Any, widthScale: Float, heightScale: Float)

    protected abstract fun onFailure(t: Throwable)
}
