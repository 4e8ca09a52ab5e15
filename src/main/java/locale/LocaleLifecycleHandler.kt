package locale

import android.app.Activity

/**
 * Applies the SDK's locale to each activity as it is created.
 */
class LocaleLifecycleHandler(private val localeManager: LocaleManager) {

    /**
     * Runs from the activity's super.onCreate, before its views are inflated.
     */
    fun onActivityCreated(activity: Activity) {
        localeManager.applyLocale(activity)
    }
}
