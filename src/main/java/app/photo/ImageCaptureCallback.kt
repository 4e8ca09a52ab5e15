package app.photo

import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.ImageProxy
import androidx.lifecycle.lifecycleScope
import app.ui.runSafely
import capture.CaptureBitmapTask
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import settings.SdkSettings
import uz.myid.android.sdk.capture.MyIdEntryType
import uz.myid.android.sdk.presentation.face.MyIdFaceDetection

internal class ImageCaptureCallback(private val detection: MyIdFaceDetection) :
    ImageCapture.OnImageCapturedCallback() {

    /**
     * Decodes off the main thread, then goes on in the main thread, where the views and the
     * activity are touched; the proxy is closed after either outcome so the camera can deliver
     * further frames.
     */
    override fun onCaptureSuccess(imageProxy: ImageProxy) {
        detection.lifecycleScope.launch {
            // A null bitmap from the task counts as a blur failure and shows that error instead.
            withContext(Dispatchers.IO) { CaptureBitmapTask(imageProxy, detection).capture() }?.let { bitmap ->
                detection.capturedBitmap = bitmap
                runSafely {
                    // Failure to delete the file is swallowed so the result still goes out.
                    detection.deleteFile(SdkSettings.photoFileName)
                }
                // Face-only entry finishes without uploading; other entry types send the photo.
                if (SdkSettings.entryType == MyIdEntryType.FACE) {
                    detection.handleSuccess(null)
                } else {
                    detection.viewModel.sendFacePhoto(detection.capturedBitmap)
                }
            }
                ?: detection.handleFailure(detection.blurException)
            imageProxy.close()
        }
    }

    /**
     * Every capture error is shown to the user as the blur error.
     */
    override fun onError(e: ImageCaptureException) =
        detection.handleFailure(detection.blurException)
}
