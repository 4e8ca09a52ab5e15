package uz.myid.android.sdk.capture

/**
 * AUTH verifies the user against the server; FACE only captures the face photo.
 */
enum class MyIdEntryType {
    AUTH,
    FACE
}
