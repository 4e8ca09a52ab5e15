/*
 * Describes a verification job sent to the server: identity fields, the front camera photo as a
 * string, and nested details of the capturing device.
 */
package uz.myid.android.sdk.data.request

/**
 * Only birthDate, photoFromCamera, device, oauth2Id and isResident must be given; the identity
 * fields are nullable, and threshold defaults to 0.5.
 */
data class JobRequest(
    val pinfl: String? = null,
    val passportData: String? = null,
    val birthDate: String,
    val sdkHash: String? = null,
    val photoFromCamera: PhotoFromCamera,
    val device: Device,
    val threshold: Float = 0.5f,
    val oauth2Id: String,
    val externalId: String? = null,
    val isResident: Boolean
) {
    data class PhotoFromCamera(val front: String)
    data class Device(
        val uuid: String,
        val device: DeviceInfo,
        val platform: String
    ) {
        data class DeviceInfo(
            val model: String,
            val isEmulator: Boolean,
            val manufacturer: String,
            val sdkVersion: String
        ) {
            // Printed under the name Device
            override fun toString(): String =
                "Device(model=$model, isEmulator=$isEmulator, manufacturer=$manufacturer, sdkVersion=$sdkVersion)"
        }
    }
}
