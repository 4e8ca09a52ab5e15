package scan

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.media.FaceDetector
import capture.Analyzer
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.common.internal.ImageConvertUtils
import uz.myid.android.sdk.R
import uz.myid.android.sdk.capture.view.FaceGraphicView

/**
 * Finds the face with the platform's FaceDetector (ML Kit face detection is not served), judges
 * it against the frame of [faceGraphic], and starts the hold countdown while it is good.
 */
class FaceAnalyzer(
    context: Context,
    private val faceGraphic: FaceGraphicView
) : Analyzer(context) {

    // Made for the first frame, and again only when the frame size changes.
    private lateinit var detector: FaceDetector
    private var frameWidth = 0
    private var frameHeight = 0
    // Times a held face broke off; evaluateDetection is more lenient after the first and second.
    private var attempts = 0

    override fun release() {
        super.release()
        faceGraphic.stopAnimation()
    }

    /**
     * FaceDetector wants an upright RGB_565 bitmap of even width; a half-size copy keeps the
     * search quick, since frames are analysed on the main thread.
     */
    override fun runRecognition(image: InputImage): Task<List<FaceDetector.Face>> {
        val upright = ImageConvertUtils.getInstance().getUpRightBitmap(image)
        // Half size, width rounded down to even: an upright 1082 by 1920 frame gives 540 by 960.
        val bitmap = Bitmap.createBitmap(upright.width / 2 and 1.inv(), upright.height / 2, Bitmap.Config.RGB_565)
        Canvas(bitmap).drawBitmap(upright, null, Rect(0, 0, bitmap.width, bitmap.height), null)
        if (bitmap.width != frameWidth || bitmap.height != frameHeight) {
            frameWidth = bitmap.width
            frameHeight = bitmap.height
            // A FaceDetector only takes bitmaps of the size it was built with.
            detector = FaceDetector(frameWidth, frameHeight, MAX_FACES)
        }
        // Room for two faces, so a second face is found and reported instead of going unseen.
        val faces = arrayOfNulls<FaceDetector.Face>(MAX_FACES)
        detector.findFaces(bitmap, faces)
        return Tasks.forResult(faces.filterNotNull())
    }

    /**
     * A failed frame changes nothing shown.
     */
    override fun onFailure(t: Throwable) = Unit

    override fun onResults(results: Any, widthScale: Float, heightScale: Float) {
        @Suppress("UNCHECKED_CAST")
        val faces = results as List<FaceDetector.Face>
        // Exactly one face is required; none and several give different messages.
        if (faces.size != 1) {
            return fail(if (faces.isEmpty()) R.string.myid_msg_face_not_detected else R.string.myid_msg_multiple_faces_detected)
        }
        faceGraphic.evaluateDetection(faceBox(faces[0]), attempts) { centered, tooSmall, tooLarge ->
            when {
                !centered -> fail(R.string.myid_msg_face_center)
                tooSmall -> fail(R.string.myid_msg_face_closer)
                tooLarge -> fail(R.string.myid_msg_face_farther)
                else -> {
                    faceGraphic.setFaceIsSuccess(true)
                    // Only when none runs, so later good frames do not restart the countdown.
                    if (faceGraphic.countdown == 0) faceGraphic.startCountdown(HOLD_SECONDS)
                }
            }
        }
    }

    private fun fail(message: Int) {
        // A failure while a countdown runs counts as a broken hold.
        if (faceGraphic.countdown > 0) attempts++
        faceGraphic.stopAnimation()
        faceGraphic.setFaceIsSuccess(false)
        faceGraphic.listener?.showMessage(faceGraphic.context.getString(message), 0)
    }

    /**
     * The face spans about one eye distance to either side of the eyes' midpoint and above it,
     * and two below it to the chin. The preview fills the view and crops the rest, so the frame
     * is scaled by the larger ratio and centred.
     */
    private fun faceBox(face: FaceDetector.Face): RectF {
        val mid = PointF().also(face::getMidPoint)
        val eyes = face.eyesDistance()
        // Example: view 1080 by 2160, frame 540 by 960: scale max(2, 2.25) = 2.25, shift x -67.5,
        // y 0.
        val scale = maxOf(faceGraphic.width.toFloat() / frameWidth, faceGraphic.height.toFloat() / frameHeight)
        // Eyes 40 apart at (270, 480) give (230, 440, 310, 560) before scaling.
        return RectF(mid.x - eyes, mid.y - eyes, mid.x + eyes, mid.y + 2 * eyes).also {
            Matrix().apply {
                setScale(scale, scale)
                postTranslate((faceGraphic.width - frameWidth * scale) / 2, (faceGraphic.height - frameHeight * scale) / 2)
            }.mapRect(it)
        }
    }

    private companion object {
        const val MAX_FACES = 2
        const val HOLD_SECONDS = 3
    }
}
