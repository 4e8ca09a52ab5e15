package locale

import android.content.Context
import settings.SdkSettings

class LocaleManager constructor(private val delegate: LocaleUpdater) {

    /**
     * Reads SdkSettings.locale at call time, so callers must apply the config before calling this.
     */
    fun applyLocale(context: Context) {
        val locale = SdkSettings.locale
        delegate.updateLocale(context, locale)

        // Apply the locale to the application context as well when it differs
        val appContext = context.applicationContext
        if (appContext != context) {
            delegate.updateLocale(appContext, locale)
        }
    }

    companion object {
        /**
         * Holds the manager from the most recent createIntent or startActivityForResult call; null
         * until one runs.
         */
        var instance: LocaleManager? = null
    }
}
