package uz.myid.android.sdk.capture

/**
 * Selects the API: PRODUCTION the primary one, DEBUG the secondary one.
 */
enum class MyIdBuildMode {
    PRODUCTION,
    DEBUG
}
