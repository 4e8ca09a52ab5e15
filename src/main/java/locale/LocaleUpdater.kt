package locale

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

class LocaleUpdater {

    /**
     * Changes the context's own resources in place, so strings resolved through it afterwards use
     * the locale.
     */
    fun updateLocale(context: Context, locale: Locale) {
        val resources = context.resources
        // A copy, so the resources' own configuration is not changed before updateConfiguration
        // applies the whole of it.
        val configuration = Configuration(resources.configuration)
        configuration.setLocale(locale)
        @Suppress("DEPRECATION")
        resources.updateConfiguration(configuration, resources.displayMetrics)
    }
}
