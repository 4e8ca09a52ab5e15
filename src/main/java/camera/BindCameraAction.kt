/*
 * When invoked, binds the detection's preview and camera selector to the detection's own
 * lifecycle; while no camera provider is set, it does nothing.
 */
package camera

import androidx.camera.lifecycle.ProcessCameraProvider
import uz.myid.android.sdk.presentation.document.MyIdDocumentDetection

class BindCameraAction(private val detection: MyIdDocumentDetection) : () -> Unit {

    override fun invoke() {
        detection.cameraProvider?.let { provider: ProcessCameraProvider ->
            provider.bindToLifecycle(detection, detection.cameraSelector, detection.preview)
        }
    }
}
