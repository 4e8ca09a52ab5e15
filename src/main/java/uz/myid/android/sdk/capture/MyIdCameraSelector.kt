package uz.myid.android.sdk.capture

/**
 * Camera selector that define which camera will launch
 *
 * [FRONT_CAMERA] - Front camera
 * [BACK_CAMERA] - Back camera
 * [MyIdClient.startActivityForResult]
 * [MyIdClient.createIntent]
 */
enum class MyIdCameraSelector {
    /**
     * The default comes from SdkDefaults.cameraSelector; the Builder shown has no setter for it.
     */
    FRONT_CAMERA,
    BACK_CAMERA,
}
