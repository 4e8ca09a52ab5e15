/*
 * Turns the result code of a finished capture activity into exactly one call on a
 * MyIdResultListener. Both takeUserResult extensions register a StartActivityForResult launcher
 * whose callback passes only the result code to dispatchResultCode, so the returned Intent data is
 * never read. Success and error details come from shared SdkSettings state (lastResult,
 * lastException), which has to be filled before the activity finishes. Every dispatch then resets
 * those settings to defaults, so each launch must be configured again.
 */
package uz.myid.android.sdk.capture

import android.content.Intent
import android.graphics.Bitmap
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.ui.ClearSentryAction
import app.ui.runSafely
import settings.SdkDefaults
import settings.SdkSettings

/**
 * A successful verification: the server's [code], the face [comparison] score, and the photo when
 * the config asked for it.
 */
class MyIdResult(
    val bitmap: Bitmap? = null,
    val code: String? = null,
    val comparison: Double? = null
)

// Extension functions for handling activity results in different lifecycle contexts.
// These functions register callbacks with the result launcher and process the returned data.

fun FragmentActivity.takeUserResult(
    listener: MyIdResultListener
): ActivityResultLauncher<Intent> {
    /**
     * AndroidX requires this registration before the activity reaches STARTED; the caller keeps
     * the launcher and starts it with the capture Intent.
     */
    return registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        handleActivityResult(listener, it)
    }
}

/**
 * Same contract for fragments, which must register before they are started.
 */
fun Fragment.takeUserResult(listener: MyIdResultListener) =
    registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        handleFragmentResult(listener, it)
    }

private fun handleActivityResult(listener: MyIdResultListener, result: ActivityResult) {
    dispatchResultCode(result.resultCode, listener)
}

private fun handleFragmentResult(listener: MyIdResultListener, result: ActivityResult) {
    dispatchResultCode(result.resultCode, listener)
}

fun dispatchResultCode(resultCode: Int, listener: MyIdResultListener) {
    runSafely(ClearSentryAction)
    try {
        // Codes 100 and 103 relay stored values, 20 and 102 build a MyIdException carrying that
        // same code, and any other code, including a cancel (0), counts as the user leaving.
        when (resultCode) {
            100 -> {
                listener.onSuccess(SdkSettings.lastResult)
            }

            103 -> {
                listener.onError(SdkSettings.lastException)
            }

            20 -> {
                // The message follows the locale's language: "en" and "ru" get their own text, and
                // every other language falls back to uzMessage.
                val language = SdkSettings.locale.language
                val uzMessage = "Sur'atning sifati past yoki sur'at xira"
                val enMessage = "Bad or blurry image"
                val ruMessage = "Размытая фотография"
                listener.onError(
                    MyIdException(
                        when (language) {
                            "en" -> enMessage
                            "ru" -> ruMessage
                            else -> uzMessage
                        },
                        20,
                    )
                )
            }

            102 -> {
                val language = SdkSettings.locale.language
                val uzMessage = "Ilova uchun kameradan foydalanishga ruxsat berilmagan"
                val enMessage = "Camera access denied"
                val ruMessage = "Доступ к камере запрещен"
                listener.onError(
                    MyIdException(
                        when (language) {
                            "en" -> enMessage
                            "ru" -> ruMessage
                            else -> uzMessage
                        },
                        102,
                    )
                )
            }

            else -> {
                listener.onUserExited()
            }
        }
    } catch (e: Throwable) {
        // If anything above throws, a 100 code still reports success, rebuilt from lastResult's
        // code and comparison without the bitmap; any other code reports an exit.
        if (resultCode == 100) {
            listener.onSuccess(MyIdResult(
                code = SdkSettings.lastResult.code,
                comparison = SdkSettings.lastResult.comparison
            ))
        } else {
            listener.onUserExited()
        }
    }
    // This runs after the callbacks because they read lastResult and lastException; resetting
    // first would hand them the defaults. The threshold returns to 0.5, the same as JobRequest's
    // default.
    SdkSettings.apply {
        clientId = ""
        passportData = ""
        dateOfBirth = ""
        buildMode = SdkDefaults.buildMode
        entryType = SdkDefaults.entryType
        residentType = SdkDefaults.residentType
        sdkHash = SdkDefaults.sdkHash
        threshold = 0.5f
        externalId = SdkDefaults.externalId
        locale = SdkDefaults.locale
        cameraShape = SdkDefaults.cameraShape
        cameraSelector = SdkDefaults.cameraSelector
        organizationDetails = SdkDefaults.organizationDetails
        withPhoto = false
        photoFileName = ""
        scanPassport = true
        residentOverride = false
        lastResult = SdkDefaults.defaultResult
        lastException = SdkDefaults.defaultException
    }
}
