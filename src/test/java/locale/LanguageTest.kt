/*
 * Checks that the authorization screen follows the locale in MyIdConfig: Russian, English, and the
 * default title when none is set. For each, it opens MyIdAuth through MyIdClient's intent,
 * switches the system to German, and expects the title to hold both in the application's resources
 * and after the screen is recreated.
 */
package locale

import android.app.Activity
import android.content.res.Configuration
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.ui.views
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import uz.myid.android.sdk.R
import uz.myid.android.sdk.capture.MyIdClient
import uz.myid.android.sdk.capture.MyIdConfig
import uz.myid.android.sdk.presentation.auth.MyIdAuth

@RunWith(RobolectricTestRunner::class)
class LanguageTest {

    /**
     * Reads the text of every TextView in the window, so the check does not depend on which view
     * holds the title.
     */
    private fun shown(activity: Activity) =
        activity.window.decorView.views().filterIsInstance<TextView>().map { it.text.toString() }

    @Test
    fun screensFollowTheConfigLocaleAcrossChanges() {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        for ((locale, title) in listOf(
            Locale("ru") to "Авторизация",
            Locale("en") to "Authorization",
            null to "Avtorizatsiya"
        )) {
            // A locale is set only when the pair has one; null leaves the builder's default.
            val config = MyIdConfig.builder("client").apply { locale?.let { withLocale(it) } }.build()
            val intent = MyIdClient().createIntent(host, config)
            val controller = Robolectric.buildActivity(MyIdAuth::class.java, intent).setup()
            assertTrue(shown(controller.get()).contains(title))
            // The system switching language must not undo the SDK's choice.
            val application = RuntimeEnvironment.getApplication()
            val resources = application.resources
            val german = Configuration(resources.configuration).apply { setLocale(Locale.GERMAN) }
            @Suppress("DEPRECATION")
            resources.updateConfiguration(german, resources.displayMetrics)
            // Mimics a system language change on both the application's resources and its
            // callback; the string read next must still be in the SDK's language.
            application.onConfigurationChanged(german)
            assertEquals(title, application.getString(R.string.myid_title_authorization))
            // Recreating the activity rebuilds its views, so the title must survive that as well.
            assertTrue(shown(controller.recreate().get()).contains(title))
        }
    }
}
