package uz.myid.android.sdk.capture

import android.app.Activity
import android.app.Application
import android.content.Intent
import app.input.DateValidator
import app.input.PassportValidator
import locale.ActivityLocaleListener
import locale.ApplicationConfigListener
import locale.ConfigurationListener
import locale.LocaleLifecycleHandler
import locale.LocaleManager
import locale.LocaleUpdater
import settings.SdkSettings
import uz.myid.android.sdk.presentation.auth.MyIdAuth
import uz.myid.android.sdk.presentation.face.MyIdFaceDetection

open class MyIdClient {

    /**
     * AUTH goes straight to face detection when the SDK hash is valid, or when birth date and
     * passport data all pass validation; otherwise it opens MyIdAuth to collect them.
     */
    private fun getIntent(activity: Activity, config: MyIdConfig): Intent {
        return when (config.entryType) {
            MyIdEntryType.AUTH -> {
                if (PassportValidator.isSdkHashValid(config.sdkHash)) {
                    Intent(activity, MyIdFaceDetection::class.java)
                } else if (
                    DateValidator.isValidDate(config.dateOfBirth) &&
                    DateValidator.isOldEnough(config.dateOfBirth) &&
                    DateValidator.toIsoDate(config.dateOfBirth).isNotEmpty() &&
                    PassportValidator.isValidPassportData(config.passportData)
                ) {
                    Intent(activity, MyIdFaceDetection::class.java)
                } else {
                    Intent(activity, MyIdAuth::class.java)
                }
            }

            MyIdEntryType.FACE -> Intent(activity, MyIdFaceDetection::class.java)

        }
    }

    /**
     * Create intent with `MyIdConfig`
     *
     * @param activity Activity
     * @param myIdConfig MyIdConfig [MyIdConfig]
     * @return Intent
     */
    fun createIntent(activity: Activity, myIdConfig: MyIdConfig): Intent {
        // Config must be applied first because applyLocale below reads the locale from
        // SdkSettings.
        SdkSettings.applyConfig(myIdConfig)
        // Register locale listeners
        val application = activity.application
        val localeManager = LocaleManager(LocaleUpdater())
        // The pair of application callbacks is registered once per application, since the manager
        // reads the locale from SdkSettings at call time; repeated calls would stack listeners.
        if (registeredApplication !== application) {
            registeredApplication = application
            application.registerActivityLifecycleCallbacks(ActivityLocaleListener(LocaleLifecycleHandler(localeManager)))
            application.registerComponentCallbacks(
                ConfigurationListener(ApplicationConfigListener(localeManager, application))
            )
        }
        // Applies the locale right away instead of waiting for the next lifecycle or configuration
        // callback.
        localeManager.applyLocale(application)
        LocaleManager.instance = localeManager

        return getIntent(activity, myIdConfig)
    }

    /**
     * Start `MyIdAuth` or `MyIdFaceDetection` with (`myIdConfig`) result code.
     * For future result use `MyIdResultListener` [MyIdResultListener]
     *
     * @param activity Activity
     * @param requestCode Int (request code)
     * @param myIdConfig MyIdConfig [MyIdConfig]
     */
    fun startActivityForResult(activity: Activity, requestCode: Int, myIdConfig: MyIdConfig) {
        // Same setup as createIntent; keep the two in step when changing either.
        SdkSettings.applyConfig(myIdConfig)
        // Register locale listeners
        val application = activity.application
        val localeManager = LocaleManager(LocaleUpdater())
        if (registeredApplication !== application) {
            registeredApplication = application
            application.registerActivityLifecycleCallbacks(ActivityLocaleListener(LocaleLifecycleHandler(localeManager)))
            application.registerComponentCallbacks(
                ConfigurationListener(ApplicationConfigListener(localeManager, application))
            )
        }
        localeManager.applyLocale(application)
        LocaleManager.instance = localeManager

        val intent: Intent = getIntent(activity, myIdConfig)
        // The result arrives in the caller's onActivityResult, which should pass it to
        // handleActivityResult.
        activity.startActivityForResult(intent, requestCode)
    }

    /**
     * Get `onResult` response from `MyIdAuth` or `MyIdFaceDetection`
     *
     * @param resultCode Int (result code)
     * @param listener MyIdResultListener [MyIdResultListener]
     */
    fun handleActivityResult(resultCode: Int, listener: MyIdResultListener) {
        // Only the result code is used; any result Intent data is not read here.
        dispatchResultCode(resultCode, listener)
    }

    private companion object {
        // The application that already holds the locale callbacks.
        var registeredApplication: Application? = null
    }
}
