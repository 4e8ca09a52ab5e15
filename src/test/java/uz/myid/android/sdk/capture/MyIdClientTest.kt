/*
 * Exercises MyIdClient under Robolectric: which screen a config opens, how activity result codes
 * reach a MyIdResultListener, that SdkSettings is reset after a result is handled, and the
 * launcher from takeUserResult. The listener writes every callback as a line into got, so a whole
 * run is compared as one ordered list.
 */
package uz.myid.android.sdk.capture

import android.content.Intent
import androidx.fragment.app.FragmentActivity
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import settings.SdkSettings

@RunWith(RobolectricTestRunner::class)
class MyIdClientTest {

    private val face = "uz.myid.android.sdk.presentation.face.MyIdFaceDetection"
    private val auth = "uz.myid.android.sdk.presentation.auth.MyIdAuth"
    private val got = mutableListOf<String>()
    private val listener = object : MyIdResultListener {
        override fun onSuccess(result: MyIdResult) { got += "success ${result.code} ${result.comparison}" }
        override fun onError(exception: MyIdException) { got += "error ${exception.code} ${exception.message}" }
        override fun onUserExited() { got += "exited" }
    }

    private fun config() = MyIdConfig.builder("client-id")

    @Test
    fun startOpensFaceCaptureOnlyWithCompleteData() {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // Starts with request code 7, checks that the code was kept, and returns the target class
        // name. nextStartedActivityForResult takes the intent off the queue, so each call sees
        // only its own start.
        fun started(config: MyIdConfig): String? {
            MyIdClient().startActivityForResult(host, 7, config)
            return shadowOf(host).nextStartedActivityForResult.also { assertEquals(7, it.requestCode) }
                .intent.component?.className
        }
        assertEquals(face, started(config().withEntryType(MyIdEntryType.FACE).build()))
        assertEquals(face, started(config().withSdkHash("0123456789abcdef0123456789abcdef").build()))
        // A nine-character passport and a 1990 birth date go straight to face capture; a 2020
        // birth date or the seven-character AA12345 falls back to the auth form.
        assertEquals(face, started(config().withPassportData("AA1234567").withBirthDate("01.02.1990").build()))
        assertEquals(auth, started(config().withPassportData("AA1234567").withBirthDate("01.02.2020").build()))
        assertEquals(auth, started(config().withPassportData("AA12345").withBirthDate("01.02.1990").build()))
        // With no entry type, hash or document data, createIntent targets the auth form too.
        assertEquals(auth, MyIdClient().createIntent(host, config().build()).component?.className)
        assertEquals("client-id", SdkSettings.clientId)
    }

    @Test
    fun resultCodesReachTheListenerAndSettingsReset() {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val client = MyIdClient()
        client.createIntent(host, config().withLocale(Locale("ru")).withPhoto(true).build())
        SdkSettings.lastResult = MyIdResult(code = "code-1", comparison = 0.93)
        // Code 100 hands SdkSettings.lastResult to onSuccess, after which the values set from the
        // config are cleared: withPhoto goes back to false and clientId becomes empty.
        client.handleActivityResult(100, listener)
        assertEquals(false, SdkSettings.withPhoto)
        assertEquals("", SdkSettings.clientId)

        client.createIntent(host, config().withLocale(Locale("ru")).build())
        // The Russian message for 102 comes from the ru locale of this config, and the English one
        // for 20 comes from en.
        client.handleActivityResult(102, listener)
        client.createIntent(host, config().withLocale(Locale("en")).build())
        client.handleActivityResult(20, listener)
        SdkSettings.lastException = MyIdException("stored", 5)
        // Code 103 passes on the exception stored in SdkSettings.lastException, with its own code
        // and message.
        client.handleActivityResult(103, listener)
        client.handleActivityResult(0, listener)
        assertEquals(
            listOf(
                "success code-1 0.93",
                "error 102 Доступ к камере запрещен",
                "error 20 Bad or blurry image",
                "error 5 stored",
                "exited"
            ),
            got
        )
        // After the last reset the locale is uz again, whatever the config had set.
        assertEquals(Locale("uz"), SdkSettings.locale)
    }

    @Test
    fun takeUserResultLauncherDeliversTheResult() {
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).create()
        val host = controller.get()
        // Taken before start and resume, since an Activity Result launcher must be registered
        // before its owner is started.
        val launcher = host.takeUserResult(listener)
        controller.start().resume()
        launcher.launch(MyIdClient().createIntent(host, config().withLocale(Locale("en")).build()))
        val started = shadowOf(host).nextStartedActivityForResult
        assertEquals(auth, started.intent.component?.className)
        // receiveResult feeds code 102 back to the launcher's callback; the message is English
        // because of the en config.
        shadowOf(host).receiveResult(started.intent, 102, Intent())
        assertEquals(listOf("error 102 Camera access denied"), got)
    }
}
