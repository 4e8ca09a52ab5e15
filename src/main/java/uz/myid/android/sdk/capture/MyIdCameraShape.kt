package uz.myid.android.sdk.capture

/**
 * Shape of the face capture window.
 */
enum class MyIdCameraShape {
    CIRCLE,
    ELLIPSE
}
