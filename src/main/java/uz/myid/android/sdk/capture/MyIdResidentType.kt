package uz.myid.android.sdk.capture

/**
 * Resident type that define user's residence location.
 *
 * [MyIdClient.startActivityForResult]
 * [MyIdClient.createIntent]
 */
enum class MyIdResidentType {
    /**
     * Default is taken from SdkDefaults.residentType unless withResidency is called.
     */
    USER_DEFINED,
    RESIDENT,
    NON_RESIDENT
}
