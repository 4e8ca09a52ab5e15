package locale

import android.app.Application

class ApplicationConfigListener(
    private val localeManager: LocaleManager,
    private val application: Application
) {
    /**
     * A system configuration change resets the application's locale; the SDK's is put back.
     */
    fun onConfigurationChanged() {
        // Applies to the application context only, not to activities already open.
        localeManager.applyLocale(application)
    }
}
