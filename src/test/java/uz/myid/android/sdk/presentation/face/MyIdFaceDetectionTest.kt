/*
 * Runs MyIdFaceDetection under Robolectric with NATIVE graphics, so views really draw to bitmaps.
 * Each test opens the activity after setUp has applied a FACE config and changes single
 * SdkSettings fields. It then drives the activity through ImageCaptureCallback with a JpegProxy,
 * handleSuccess, handleFailure, handleLoading or the view model's resultState. Outcomes are read
 * from the activity's result code, SdkSettings.lastResult and lastException, and the advice view's
 * title, rows, icons and buttons.
 */
package uz.myid.android.sdk.presentation.face

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import app.photo.ImageCaptureCallback
import app.ui.formatDuration
import auth.Resource
import java.io.ByteArrayOutputStream
import java.time.Duration
import model.ResponseData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import settings.SdkSettings
import uz.myid.android.sdk.R
import uz.myid.android.sdk.capture.MyIdCameraShape
import uz.myid.android.sdk.capture.MyIdConfig
import uz.myid.android.sdk.capture.MyIdEntryType
import uz.myid.android.sdk.capture.MyIdException
import uz.myid.android.sdk.capture.model.OrganizationDetails
import uz.myid.android.sdk.capture.view.FaceGraphicView

/** Face capture (job 6), then advice and ban (job 8). Camera frames never come here. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MyIdFaceDetectionTest {

    @Before
    fun setUp() = SdkSettings.applyConfig(MyIdConfig.builder("client").withEntryType(MyIdEntryType.FACE).build())

    /**
     * Without grant the camera permission is left ungranted, so the activity has to ask for it.
     */
    private fun open(grant: Boolean = true): MyIdFaceDetection {
        if (grant) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        return Robolectric.buildActivity(MyIdFaceDetection::class.java).setup().get()
    }

    @Test
    fun opensWithThePreviewCutOutInTheConfiguredShape() {
        for ((shape, ratio) in listOf(MyIdCameraShape.CIRCLE to "1:1", MyIdCameraShape.ELLIPSE to "3:4")) {
            // Set before open, since the activity is built with the shape in effect: the circle
            // needs a 1:1 ratio and the ellipse 3:4.
            SdkSettings.cameraShape = shape
            val activity = open()
            val graphic = activity.findViewById<FaceGraphicView>(R.id.myidFaceGraphic)!!
            assertEquals(ratio, (graphic.layoutParams as ConstraintLayout.LayoutParams).dimensionRatio)
            assertEquals(View.VISIBLE, activity.faceLayout.visibility)
            // The cover is opaque at the corner and see-through in the middle of the shape.
            val drawn = Bitmap.createBitmap(graphic.width, graphic.height, Bitmap.Config.ARGB_8888)
            // Drawing into the bitmap gives real pixels only because of NATIVE graphics mode.
            graphic.draw(Canvas(drawn))
            assertEquals(Color.WHITE, drawn.getPixel(1, 1))
            assertEquals(0, Color.alpha(drawn.getPixel(graphic.width / 2, graphic.height / 2)))
        }
    }

    @Test
    fun refusedCameraPermissionEndsWith102() {
        val activity = open(grant = false)
        val request = shadowOf(activity).lastRequestedPermission
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals(102, shadowOf(activity).resultCode)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun capturedPhotoWithEntryTypeFaceEndsWith100AndThePhoto() {
        SdkSettings.withPhoto = true
        val activity = open()
        // A real 64 by 48 JPEG, landscape like the frame that JpegProxy reports.
        val jpeg = ByteArrayOutputStream().also {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it)
        }.toByteArray()
        // Called directly with the fake frame, as CameraX would call it after a capture.
        ImageCaptureCallback(activity).onCaptureSuccess(JpegProxy(jpeg, rotation = 90))
        // Waits at most 200 rounds of 50 ms, about 10 s in all. Each round idles the main looper
        // so anything posted back to it runs, and the wait stops once the activity is finishing.
        repeat(200) { if (!activity.isFinishing) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50) } }
        assertEquals(100, shadowOf(activity).resultCode)
        // Turned upright by the frame's rotation.
        val photo = SdkSettings.lastResult.bitmap!!
        // A frame 64 wide by 48 high, turned by 90 degrees, is 48 by 64.
        assertTrue(photo.height > photo.width)
        // A verified result carries the photo only when the config asks for it.
        SdkSettings.withPhoto = false
        // handleSuccess takes the server's answer directly: code-1 with comparison 0.9.
        activity.handleSuccess(ResponseData("code-1", 0.9))
        assertEquals(null, SdkSettings.lastResult.bitmap)
        assertEquals("code-1", SdkSettings.lastResult.code)
    }

    @Test
    fun eachAdviceCodeShowsItsTitleTextsAndIcons() {
        val activity = open()
        // Codes 3 and 20 share these three guide texts and icons; only their titles differ.
        val liveness = listOf(R.string.myid_msg_guide_liveness_first, R.string.myid_msg_guide_liveness_second,
            R.string.myid_msg_guide_liveness_third, R.drawable.myid_icon_advice_first,
            R.drawable.myid_icon_advice_second, R.drawable.myid_icon_advice_third)
        // title, three texts and three icons; 0 for a hidden row.
        val cases = mapOf(
            3 to listOf(R.string.myid_title_liveness_not_detected) + liveness,
            20 to listOf(R.string.myid_title_blur_detected) + liveness,
            21 to listOf(R.string.myid_msg_face_not_detected, R.string.myid_msg_guide_head_rotation, 0,
                R.string.myid_msg_guide_liveness_third, R.drawable.myid_icon_not_face, 0, R.drawable.myid_icon_advice_third),
            22 to listOf(R.string.myid_msg_multiple_faces_detected, R.string.myid_msg_guide_multiple_faces, 0, 0,
                R.drawable.myid_icon_multiple_faces, 0, 0),
            24 to listOf(R.string.myid_msg_sunglasses_detected, R.string.myid_msg_guide_sunglasses, 0, 0,
                R.drawable.myid_icon_sunglasses, 0, 0),
            26 to listOf(R.string.myid_msg_eyes_not_detected, R.string.myid_msg_guide_eyes_not_detected, 0,
                R.string.myid_msg_guide_liveness_third, R.drawable.myid_icon_eyes_opened, 0, R.drawable.myid_icon_advice_third),
            27 to listOf(R.string.myid_msg_head_rotation_detected, R.string.myid_msg_guide_head_rotation, 0, 0,
                R.drawable.myid_icon_not_face, 0, 0),
        )
        // mapOf keeps insertion order, so the codes run 3, 20, 21, 22, 24, 26, 27 on one activity.
        // Running 26 after 24 checks that a row hidden for one code comes back for the next.
        for ((code, expected) in cases) {
            activity.handleFailure(MyIdException("failed", code))
            with(activity.adviceView) {
                assertEquals(activity.getString(expected[0]), adviceTitle.text.toString())
                listOf(adviceFirst, adviceSecond, adviceThird).forEachIndexed { i, row ->
                    if (expected[1 + i] == 0) assertEquals(View.GONE, row.visibility) else {
                        assertEquals(activity.getString(expected[1 + i]), row.text.toString())
                        // Each shown row carries its icon as the start compound drawable, and
                        // expected[4 + i] is the icon for row i; for example, code 21 expects
                        // myid_icon_not_face in row 0.
                        assertEquals(expected[4 + i], shadowOf(row.compoundDrawablesRelative[0]).createdFromResId)
                    }
                }
            }
        }
    }

    @Test
    fun adviceTriesAgainAndCallsTheCentre() {
        // The centre's number is given with spaces, and the dial URI must carry it without them:
        // tel:+998712000000.
        SdkSettings.applyConfig(MyIdConfig.builder("client").withEntryType(MyIdEntryType.FACE)
            .withOrganizationDetails(OrganizationDetails("+998 71 200 00 00")).build())
        val activity = open()
        activity.handleFailure(MyIdException("failed", 3))
        // The advice for code 3 has a call row that opens the dialer instead of placing the call.
        activity.adviceView.callLayout.performClick()
        val dial = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:+998712000000", dial.data.toString())
        // Try again hides the advice and brings the face layout back.
        activity.adviceView.buttonTryAgain.performClick()
        assertEquals(View.GONE, activity.adviceView.visibility)
        assertEquals(View.VISIBLE, activity.faceLayout.visibility)
    }

    @Test
    fun banCountsDownToTryAgainNowAndExitEndsWith102() {
        val activity = open()
        // Through the view model's result, as the server's answer comes.
        activity.viewModel.resultState.value = Resource.Failure(MyIdException("3", 122))
        // Lets the activity react to the new value on the main looper.
        shadowOf(Looper.getMainLooper()).idle()
        with(activity.adviceView) {
            assertEquals(View.VISIBLE, visibility)
            assertEquals(activity.getString(R.string.myid_title_ban_user).uppercase(), adviceTitle.text.toString())
            assertEquals(activity.getString(R.string.myid_msg_try_again_in_time, activity.formatDuration(3)), adviceThird.text.toString())
            assertEquals(View.GONE, buttonTryAgain.visibility)
            // One second later the count shows 2.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            assertEquals(activity.getString(R.string.myid_msg_try_again_in_time, activity.formatDuration(2)), adviceThird.text.toString())
            // Three more seconds, four in all, pass the end of the 3-second ban: the text reads
            // try again now and the retry button appears.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
            assertEquals(activity.getString(R.string.myid_msg_try_again_now), adviceThird.text.toString())
            assertEquals(View.VISIBLE, buttonTryAgain.visibility)
            // Exit ends the activity with 102.
            buttonExit.performClick()
        }
        assertEquals(102, shadowOf(activity).resultCode)
    }

    @Test
    fun onlyAdviceCodesWithoutExternalIdAdviseTheRestFinishWith103() {
        val activity = open()
        // Every code here shows advice without finishing, each one after handleLoading as for a
        // new request.
        for (code in listOf(3, 14, 20, 21, 22, 24, 26, 27, 28)) {
            activity.handleLoading()
            activity.handleFailure(MyIdException("failed", code))
            assertEquals(View.VISIBLE, activity.adviceView.visibility)
        }
        assertFalse(activity.isFinishing)
        // Code 1, no code, and 122 without a message all finish with 103 and store the very same
        // exception instance as lastException.
        val finishing = listOf(MyIdException("failed", 1), MyIdException("failed"), MyIdException(null, 122), MyIdException("failed", 3))
        finishing.forEachIndexed { i, exception ->
            // The last is an advice code, finished because an external id is set.
            if (i == finishing.lastIndex) SdkSettings.externalId = "external"
            activity.handleFailure(exception)
            assertSame(exception, SdkSettings.lastException)
            assertEquals(103, shadowOf(activity).resultCode)
        }
    }
}
