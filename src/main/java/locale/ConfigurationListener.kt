/*
 * Passes each configuration change on so the SDK's locale is applied again; low-memory signals are
 * ignored.
 */
package locale

import android.content.ComponentCallbacks
import android.content.res.Configuration

class ConfigurationListener(private val listener: ApplicationConfigListener) : ComponentCallbacks {
    override fun onConfigurationChanged(newConfig: Configuration) = listener.onConfigurationChanged()

    override fun onLowMemory() {}
}
