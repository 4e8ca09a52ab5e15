/*
 * Keeps the current SDK configuration and per-session state in one mutable singleton whose fields
 * start from SdkDefaults. applyConfig overwrites every configuration field from a MyIdConfig and
 * then resets the session fields. isResident derives residency from residentType together with
 * residentOverride.
 */
package settings

import uz.myid.android.sdk.capture.MyIdConfig
import uz.myid.android.sdk.capture.MyIdResidentType

internal object SdkSettings {
    var clientId = ""
    var passportData = ""
    var dateOfBirth = ""
    var sdkHash = ""
    var externalId = ""
    /**
     * Starts at 0.5 and is replaced by the config value on each applyConfig.
     */
    var threshold = 0.5F
    var buildMode = SdkDefaults.buildMode
    var entryType = SdkDefaults.entryType
    var residentType = SdkDefaults.residentType
    var locale = SdkDefaults.locale
    var cameraShape = SdkDefaults.cameraShape
    var cameraSelector = SdkDefaults.cameraSelector
    var organizationDetails = SdkDefaults.organizationDetails
    var withPhoto = false
    var photoFileName = ""
    var scanPassport = true
    /**
     * Read only when residentType is USER_DEFINED, where true makes isResident return false.
     */
    var residentOverride = false
    /**
     * Points at the shared SdkDefaults instances, so a reset makes these fields refer to the same
     * objects again rather than fresh ones.
     */
    var lastResult = SdkDefaults.defaultResult
    var lastException = SdkDefaults.defaultException

    /**
     * Every configuration value comes from myIdConfig as given, and nothing set by an earlier call
     * is kept.
     */
    fun applyConfig(myIdConfig: MyIdConfig) {
        clientId = myIdConfig.clientId
        passportData = myIdConfig.passportData
        dateOfBirth = myIdConfig.dateOfBirth
        sdkHash = myIdConfig.sdkHash
        externalId = myIdConfig.externalId
        threshold = myIdConfig.threshold
        buildMode = myIdConfig.buildMode
        entryType = myIdConfig.entryType
        residentType = myIdConfig.residency
        locale = myIdConfig.locale
        cameraShape = myIdConfig.cameraShape
        cameraSelector = myIdConfig.cameraSelector
        organizationDetails = myIdConfig.organizationDetails
        withPhoto = myIdConfig.withPhoto

        // Per-session state is cleared last, so a new session never sees the previous session's photo
        // file, result or error.
        photoFileName = ""
        scanPassport = true
        residentOverride = false
        lastResult = SdkDefaults.defaultResult
        lastException = SdkDefaults.defaultException
    }

    // For user-defined residency the override flag decides, otherwise only non-residents are excluded
    fun isResident(): Boolean =
        if (residentType == MyIdResidentType.USER_DEFINED) !residentOverride
        else residentType != MyIdResidentType.NON_RESIDENT
}
