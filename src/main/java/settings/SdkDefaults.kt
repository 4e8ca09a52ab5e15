/*
 * Holds fixed starting values for the SDK settings: production build mode, auth entry, resident
 * type, Uzbek locale, circular shape with the front camera, and empty result and exception
 * objects. SdkSettings starts its fields from these values and resets its result and exception
 * back to them.
 */
package settings

import java.util.Locale
import uz.myid.android.sdk.R
import uz.myid.android.sdk.capture.MyIdBuildMode
import uz.myid.android.sdk.capture.MyIdCameraSelector
import uz.myid.android.sdk.capture.MyIdCameraShape
import uz.myid.android.sdk.capture.MyIdEntryType
import uz.myid.android.sdk.capture.MyIdException
import uz.myid.android.sdk.capture.MyIdResidentType
import uz.myid.android.sdk.capture.MyIdResult
import uz.myid.android.sdk.capture.model.OrganizationDetails

internal object SdkDefaults {
    val buildMode = MyIdBuildMode.PRODUCTION
    val entryType = MyIdEntryType.AUTH
    val residentType = MyIdResidentType.RESIDENT
    val sdkHash = ""
    val externalId = ""
    val locale = Locale("uz")
    val cameraShape = MyIdCameraShape.CIRCLE
    val cameraSelector = MyIdCameraSelector.FRONT_CAMERA
    val organizationDetails = OrganizationDetails("700000000", R.drawable.myid_logo)
    val defaultResult = MyIdResult()
    val defaultException = MyIdException()
}
