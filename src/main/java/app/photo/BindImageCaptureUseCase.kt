package app.photo

import uz.myid.android.sdk.presentation.face.MyIdFaceDetection

/**
 * Binds the image capture use case to the detection's lifecycle.
 */

internal class BindImageCaptureUseCase(
    private val detection: MyIdFaceDetection
) : () -> Unit {

    /**
     * The detection itself is the lifecycle owner; nothing is bound while cameraProvider is still
     * null.
     */
    override fun invoke() {
        // Binding adds to what is already bound for this owner, so a preview bound earlier stays
        // bound.
        detection.cameraProvider?.bindToLifecycle(
            detection,
            detection.cameraSelector,
            detection.imageCapture
        )
    }
}
