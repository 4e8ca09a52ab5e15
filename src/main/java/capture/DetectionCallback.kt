package capture

import mrz.MrzResult

/**
 * What the analyzers report to their screen; each screen overrides only what it uses.
 */
interface DetectionCallback {
    /**
     * Each default does nothing, so a report a screen does not override is dropped.
     */
    fun onMrzRecognized(mrz: MrzResult) {}
    fun takePicture() {}
    fun showMessage(message: String, delay: Int) {}
    fun moveCamera() {}
    fun onDetectionError(message: String, errorCode: Int) {}
    fun onDetectionReset() {}
    fun onDetectionStopped() {}
}
