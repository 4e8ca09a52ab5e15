/*
 * Tests MyIdDocumentDetection under Robolectric: the scan mode it opens in from
 * SdkSettings.scanPassport, the 102 result when the camera is refused, and MRZ results that start
 * face capture only for an adult and then hand its result back. The MRZ strings come from
 * ResultStoreTest.
 */
package uz.myid.android.sdk.presentation.document

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.widget.TextView
import mrz.ResultStore
import mrz.ResultStoreTest.Companion.MINOR_PASSPORT
import mrz.ResultStoreTest.Companion.PASSPORT
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import settings.SdkSettings
import uz.myid.android.sdk.R
import uz.myid.android.sdk.presentation.face.MyIdFaceDetection

@RunWith(RobolectricTestRunner::class)
class MyIdDocumentDetectionTest {

    /**
     * Sets the mode and the camera permission before the activity is built, since setup() runs its
     * creation right away.
     */
    private fun open(passport: Boolean, grant: Boolean = true): MyIdDocumentDetection {
        SdkSettings.scanPassport = passport
        shadowOf(RuntimeEnvironment.getApplication()).apply {
            if (grant) grantPermissions(Manifest.permission.CAMERA) else denyPermissions(Manifest.permission.CAMERA)
        }
        return Robolectric.buildActivity(MyIdDocumentDetection::class.java).setup().get()
    }

    @Test fun opensInTheModeOfTheSetting() {
        listOf(true to R.string.myid_msg_passport, false to R.string.myid_msg_idcard).forEach { (passport, message) ->
            val activity = open(passport)
            assertEquals(activity.getString(message), activity.findViewById<TextView>(R.id.myidDocumentMessage)?.text.toString())
            // The passport picture is shown only in passport mode.
            assertEquals(passport, activity.findViewById<View>(R.id.myidImageDocument)?.visibility == View.VISIBLE)
        }
    }

    @Test fun refusedCameraEndsWith102() {
        val activity = open(passport = true, grant = false)
        val request = shadowOf(activity).lastRequestedPermission
        // Answers the activity's own camera request as denied.
        activity.onRequestPermissionsResult(
            request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED),
        )
        assertEquals(102, shadowOf(activity).resultCode)
        assertTrue(activity.isFinishing)
    }

    @Test fun adultMrzOpensFaceCaptureAndItsResultIsHandedBack() {
        val activity = open(passport = true)
        val shadow = shadowOf(activity)
        // MINOR_PASSPORT's holder was born 01.06.2015, so nothing is started.
        activity.onMrzRecognized(ResultStore().findResult(MINOR_PASSPORT)!!)
        assertNull(shadow.nextStartedActivityForResult)

        activity.onMrzRecognized(ResultStore().findResult(PASSPORT)!!)
        val started = shadow.nextStartedActivityForResult
        assertEquals(MyIdFaceDetection::class.java.name, started.intent.component?.className)
        // The number and birth date read from the MRZ are stored in SdkSettings for the next
        // screen.
        assertEquals("AA1234567" to "15.01.1990", SdkSettings.passportData to SdkSettings.dateOfBirth)

        // Face capture's code 100 and its code extra are passed on as this activity's result.
        shadow.receiveResult(started.intent, 100, Intent().putExtra("code", "c"))
        assertEquals(100, shadow.resultCode)
        assertEquals("c", shadow.resultIntent.getStringExtra("code"))
        assertTrue(activity.isFinishing)
    }
}
