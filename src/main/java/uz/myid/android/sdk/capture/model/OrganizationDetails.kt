package uz.myid.android.sdk.capture.model

/**
 * The call-centre phone number and logo drawable shown on the SDK screens.
 */
data class OrganizationDetails(
    val phoneNumber: String? = null,
    val logo: Int? = null
)
