package example

import android.Manifest
import android.graphics.Bitmap
import android.os.Looper
import android.widget.EditText
import app.photo.ImageCaptureCallback
import app.ui.views
import java.io.ByteArrayOutputStream
import java.time.Duration
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import stubs.VerificationServer
import uz.myid.android.sdk.presentation.auth.MyIdAuth
import uz.myid.android.sdk.presentation.face.JpegProxy
import uz.myid.android.sdk.presentation.face.MyIdFaceDetection

/**
 * Runs the example host under Robolectric against the stand-in server, as a user would: type into
 * the form, press Continue, and let the face screen take a photo (handed to its capture callback,
 * since there is no camera here). Start it with the README's command.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RunExample {

    private val server = VerificationServer()

    @Before
    fun startServer() {
        // Points the SDK's API URL at the server started for this test.
        System.setProperty("myid.api.url", server.start())
    }

    @After
    fun stopServer() {
        server.stop()
        // Cleared so one test's URL cannot leak into a later test in the same JVM.
        System.clearProperty("myid.api.url")
    }

    @Test
    fun verifiedUser() = run("example-client")

    /**
     * The same steps with an empty client id, which this server refuses.
     */
    @Test
    fun hostWhoseClientIdTheServerRefuses() = run("")

    private fun run(clientId: String) {
        val host = Robolectric.buildActivity(ExampleHostActivity::class.java).setup().get()
        host.startSdk(clientId)
        val authStart = shadowOf(host).nextStartedActivityForResult
        val auth = Robolectric.buildActivity(MyIdAuth::class.java, authStart.intent).setup().get()
        // Each masked input holds exactly one EditText. single() fails the run otherwise.
        auth.passportInput.views().filterIsInstance<EditText>().single().setText("AA1234567")
        // Only digits are typed, as a user would. The field's mask adds the separators.
        auth.dateInput.views().filterIsInstance<EditText>().single().setText("15011990")
        // Runs the posted input callbacks so Continue is enabled before the click.
        shadowOf(Looper.getMainLooper()).idle()
        auth.continueButton.performClick()

        val faceStart = shadowOf(auth).nextStartedActivityForResult
        // Granted before the face screen is set up, so it never asks for the camera.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val face = Robolectric.buildActivity(MyIdFaceDetection::class.java, faceStart.intent).setup().get()
        val photo = ByteArrayOutputStream().also {
            // A blank 480x640 JPEG at quality 90 serves as the captured photo.
            Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it)
        }.toByteArray()
        ImageCaptureCallback(face).onCaptureSuccess(JpegProxy(photo, rotation = 0))
        // At most 400 rounds of 50 ms, about 20 s, for the upload and polling to finish. Once the
        // face screen is finishing, the remaining rounds do nothing.
        repeat(400) {
            if (!face.isFinishing) {
                // Moves the main looper's clock too, for the token poll's delay.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
                // Real time passes too, so work off the main thread can progress.
                Thread.sleep(50)
            }
        }
        // Each screen hands its result back to the one that started it.
        shadowOf(auth).receiveResult(faceStart.intent, shadowOf(face).resultCode, shadowOf(face).resultIntent)
        // Handed back last, so the host's listener sees the outcome of the whole run.
        shadowOf(host).receiveResult(authStart.intent, shadowOf(auth).resultCode, shadowOf(auth).resultIntent)
    }
}
