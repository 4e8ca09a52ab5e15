/*
 * Runs the verification view model against a local test server through the real client setup,
 * pointed there by the myid.api.url property. Each test sends an 8 by 8 photo, drives the paused
 * main looper until the result leaves Loading, then checks the code and comparison or the
 * failure's message and code.
 */
package app.photo

import android.graphics.Bitmap
import android.os.Looper
import auth.AuthRepository
import auth.Resource
import io.ktor.client.HttpClient
import io.ktor.client.engine.android.Android
import java.time.Duration
import java.util.Locale
import kotlinx.coroutines.runBlocking
import model.ResponseData
import network.HttpClientSetup
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import settings.SdkDefaults
import settings.SdkSettings
import stubs.VerificationServer

@RunWith(RobolectricTestRunner::class)
class VerificationViewModelTest {

    /**
     * A var so a test can swap in a server set to answer with a result code before verify starts
     * it; tearDown then stops that one.
     */
    private var server = VerificationServer()

    @After
    fun tearDown() {
        server.stop()
        System.clearProperty("myid.api.url")
        // Resets the globals that verify sets, so each test starts from the defaults whatever ran
        // before.
        SdkSettings.clientId = ""
        SdkSettings.locale = SdkDefaults.locale
    }

    /** Sends a photo of a passport holder born on [birthDate] to [url]; waits for the result. */
    private fun verify(
        birthDate: String = "1990-01-31",
        url: String = server.start(),
    ): Resource<ResponseData> {
        System.setProperty("myid.api.url", url)
        SdkSettings.clientId = "test-client"
        // Uses the real HttpClientSetup rather than a mock, so the 307 location and the non-2xx
        // answers go through the same handling as in the app.
        val viewModel = VerificationViewModel(AuthRepository(HttpClient(Android, HttpClientSetup)))
        viewModel.dateOfBirth = birthDate
        viewModel.passportData = "AA1234567"
        runBlocking { viewModel.sendFacePhoto(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)) }
        // The requests run on IO threads, the results and the poll delay on the paused main looper.
        repeat(300) {
            // Up to 300 rounds of 100 ms looper time and 20 ms real sleep, about 30 s and 6 s,
            // before giving up with no result.
            viewModel.result.value.let { if (it !is Resource.Loading) return it }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
        error("no result")
    }

    private fun failure(result: Resource<ResponseData>) = (result as Resource.Failure).exception

    @Test
    fun photoEndsInCodeAndComparisonAfterPolling() {
        // The stand-in answers the first poll 202, so a success means the poll was repeated.
        val body = (verify() as Resource.ResourceSuccess).data.body as ResponseData
        assertTrue(body.code!!.isNotEmpty())
        assertEquals(0.97, body.comparison!!, 0.0)
    }

    @Test
    fun missingFieldGivesServerMessageAs103() {
        // An empty birth date makes the server answer with a message, which reaches the caller
        // unchanged with code 103.
        val exception = failure(verify(birthDate = ""))
        assertEquals("birth_date is required", exception.message)
        assertEquals(103, exception.code)
    }

    @Test
    fun stoppedServerGivesConnectionMessageInConfiguredLanguage() {
        SdkSettings.locale = Locale("ru")
        // Starting and then stopping the server leaves a URL nothing listens on, so the connection
        // fails and the message comes in the configured Russian.
        val exception = failure(verify(url = server.start().also { server.stop() }))
        assertEquals("Просим проверить интернет соединение и повторить снова", exception.message)
        assertEquals(103, exception.code)
    }

    @Test
    fun serverResultCodeReachesReportError() {
        // The server reports 122 with the note 30; the failure carries that code and the note as
        // its message.
        server = VerificationServer(resultCode = 122, resultNote = "30")
        val exception = failure(verify())
        assertEquals(122, exception.code)
        assertEquals("30", exception.message)
    }
}
