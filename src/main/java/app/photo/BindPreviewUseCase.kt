/*
 * Binds the detection's preview to its lifecycle with its camera selector; nothing happens while
 * the camera provider is null.
 */
package app.photo

import uz.myid.android.sdk.presentation.face.MyIdFaceDetection

internal class BindPreviewUseCase(
    private val detection: MyIdFaceDetection
) : () -> Unit {

    override fun invoke() {
        detection.cameraProvider?.bindToLifecycle(
            detection,
            detection.cameraSelector,
            detection.preview
        )
    }
}
