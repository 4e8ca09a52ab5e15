/*
 * Holds a read-only set of SDK launch options. The options come either from the public constructor
 * or from Builder, whose mutable fields start from fixed values or SdkDefaults and are changed by
 * chained with-methods. build() hands the Builder to a private constructor that copies each field
 * into the config, so changing the Builder afterwards does not change an already built config. The
 * Builder adjusts two inputs: a threshold outside 0.5..0.99 becomes 0.5, and missing organization
 * details get a fallback phone number and logo.
 */
package uz.myid.android.sdk.capture

import java.util.Locale
import kotlin.math.round
import settings.SdkDefaults
import uz.myid.android.sdk.R
import uz.myid.android.sdk.capture.model.OrganizationDetails

/**
 * Order:
 * 1) Builder.with`...` methods
 * 2) SdkDefaults default values
 */
open class MyIdConfig {
    val clientId: String

    val passportData: String
    val dateOfBirth: String
    val sdkHash: String
    val externalId: String
    /**
     * Lies in 0.5..0.99 when set through Builder; the public constructor stores any value
     * unchanged.
     */
    val threshold: Float
    val buildMode: MyIdBuildMode
    val entryType: MyIdEntryType
    val residency: MyIdResidentType

    val locale: Locale

    val cameraShape: MyIdCameraShape
    val cameraSelector: MyIdCameraSelector
    val organizationDetails: OrganizationDetails

    val withPhoto: Boolean

    constructor(
        clientId: String,
        passportData: String,
        dateOfBirth: String,
        sdkHash: String,
        externalId: String,
        threshold: Float,
        buildMode: MyIdBuildMode,
        entryType: MyIdEntryType,
        residency: MyIdResidentType,
        locale: Locale,
        cameraShape: MyIdCameraShape,
        cameraSelector: MyIdCameraSelector,
        organizationDetails: OrganizationDetails,
        withPhoto: Boolean
    ) {
        this.clientId = clientId

        this.passportData = passportData
        this.dateOfBirth = dateOfBirth
        this.sdkHash = sdkHash
        this.externalId = externalId
        this.threshold = threshold
        this.buildMode = buildMode
        this.entryType = entryType
        this.residency = residency

        this.locale = locale

        this.cameraShape = cameraShape
        this.cameraSelector = cameraSelector
        this.organizationDetails = organizationDetails

        this.withPhoto = withPhoto
    }

    /**
     * Arguments are passed by position, so their order must match the public constructor's
     * parameters. Several of them are Strings, so reordering them would still compile but would
     * silently swap their values.
     */
    private constructor(builder: Builder) : this(
        builder.clientId,
        builder.passportData,
        builder.dateOfBirth,
        builder.sdkHash,
        builder.externalId,
        builder.threshold,
        builder.buildMode,
        builder.entryType,
        builder.residency,
        builder.locale,
        builder.cameraShape,
        builder.cameraSelector,
        builder.organizationDetails,
        builder.withPhoto
    )

    companion object {
        fun builder(clientId: String) = Builder(clientId)
    }

    /**
     * The fields are public vars, so setting them directly skips the threshold and
     * organization-details handling in the with-methods.
     */
    open class Builder (val clientId: String) {
        var passportData: String = ""
        var dateOfBirth: String = ""
        var sdkHash: String = ""
        var externalId: String = ""
        /**
         * This value is kept when withThreshold is never called, and it is restored when
         * withThreshold gets a value out of range.
         */
        var threshold: Float = 0.5f
        var buildMode: MyIdBuildMode = SdkDefaults.buildMode
        var entryType: MyIdEntryType = SdkDefaults.entryType
        var residency: MyIdResidentType = SdkDefaults.residentType

        var locale: Locale = SdkDefaults.locale

        var cameraShape: MyIdCameraShape = SdkDefaults.cameraShape
        var cameraSelector: MyIdCameraSelector = SdkDefaults.cameraSelector
        var organizationDetails: OrganizationDetails = SdkDefaults.organizationDetails

        var withPhoto: Boolean = false

        fun withPassportData(value: String) = apply { this.passportData = value }
        fun withBirthDate(value: String) = apply { this.dateOfBirth = value }
        fun withSdkHash(value: String) = apply { this.sdkHash = value }
        fun withExternalId(value: String) = apply { this.externalId = value }
        fun withThreshold(value: Float) = apply {
            val requestedThreshold = value.toDouble()
            // For example, 0.876 is in range and becomes 0.88. 0.995 is above 0.99 and becomes 0.5
            // rather than 0.99. NaN fails the range check and also becomes 0.5.
            this.threshold = if (requestedThreshold in 0.5..0.99) {
                // Round to two decimal places
                var multiplier = 1.0
                // The multiplier ends at 100, so 0.876 × 100 = 87.6, which rounds to 88.0 and
                // divides back to 0.88.
                repeat(2) { multiplier *= 10 }
                (round(requestedThreshold * multiplier) / multiplier).toFloat()
            } else {
                0.5f
            }
        }
        fun withBuildMode(value: MyIdBuildMode) = apply { this.buildMode = value }
        fun withEntryType(value: MyIdEntryType) = apply { this.entryType = value }
        fun withResidency(value: MyIdResidentType) = apply { this.residency = value }
        fun withLocale(value: Locale) = apply { this.locale = value }
        fun withCameraShape(value: MyIdCameraShape) = apply { this.cameraShape = value }
        fun withOrganizationDetails(value: OrganizationDetails) = apply {
            // A null or empty phone number is replaced by the phone number in SdkDefaults, which
            // has the same nullable type.
            val phoneNumber: String? = (value.phoneNumber ?: "").let {
                it.ifEmpty { SdkDefaults.organizationDetails.phoneNumber }
            }
            // A null logo falls back to the SDK's myid_logo drawable resource.
            val logo: Int = value.logo ?: R.drawable.myid_logo
            // A new OrganizationDetails is built instead of storing value, and only phoneNumber
            // and logo are taken from it.
            this.organizationDetails = OrganizationDetails(phoneNumber = phoneNumber, logo = logo)
        }
        fun withPhoto(value: Boolean) = apply { this.withPhoto = value }
        /**
         * Each call copies the Builder's current field values into a new MyIdConfig.
         */
        fun build() = MyIdConfig(this)
    }
}
