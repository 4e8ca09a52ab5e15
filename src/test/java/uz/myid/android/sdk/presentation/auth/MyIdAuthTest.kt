/*
 * Drives the MyIdAuth form under Robolectric. Continue is enabled only for valid adult data, which
 * is then stored in SdkSettings. A residency checkbox appears for USER_DEFINED, and a scanner
 * button opens DocTypeDialogFragment and then MyIdDocumentDetection. The form hands back the next
 * screen's result. SdkSettings keeps its values across tests, so resetSettings puts residentType
 * back to RESIDENT before each one.
 */
package uz.myid.android.sdk.presentation.auth

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import app.ui.views
import docselect.DocTypeDialogFragment
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import settings.SdkSettings
import uz.myid.android.sdk.R
import uz.myid.android.sdk.capture.MyIdResidentType
import uz.myid.android.sdk.presentation.document.MyIdDocumentDetection
import uz.myid.android.sdk.presentation.face.MyIdFaceDetection

@RunWith(RobolectricTestRunner::class)
class MyIdAuthTest {
    @Before
    fun resetSettings() {
        SdkSettings.residentType = MyIdResidentType.RESIDENT
    }

    private fun open() = Robolectric.buildActivity(MyIdAuth::class.java).setup().get()

    /**
     * Returns the one EditText among the view's descendants; single() fails the test if there is
     * none or more than one.
     */
    private fun View.edit() = views().filterIsInstance<EditText>().single()

    private fun View.textView(text: String) = views().filterIsInstance<TextView>().single { it.text.toString() == text }

    /**
     * Advances the main looper's clock by the given seconds and runs what falls due; with 0 it
     * only runs what is already due.
     */
    private fun idle(seconds: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(seconds, TimeUnit.SECONDS)

    @Test
    fun continueOpensFaceCaptureOnlyWithValidAdultData() {
        val activity = open()
        val passport = activity.passportInput.edit()
        val date = activity.dateInput.edit()
        passport.setText("aa12345")
        date.setText("01012000")
        // Runs the work posted by the inputs before the form is read; the eight typed digits come
        // back formatted as 01.01.2000.
        idle()
        assertEquals("01.01.2000", date.text.toString())
        // Still disabled, because the passport aa12345 has only seven characters.
        assertFalse(activity.continueButton.isEnabled)
        // The passport is now aa1234567, nine characters, and it is stored upper-cased as
        // AA1234567.
        passport.append("67")
        date.setText("01012020")
        idle()
        assertFalse("a minor may not continue", activity.continueButton.isEnabled)
        date.setText("01012000")
        idle()
        assertTrue(activity.continueButton.isEnabled)
        activity.continueButton.performClick()
        val started = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(MyIdFaceDetection::class.java.name, started.component?.className)
        assertEquals("AA1234567", SdkSettings.passportData)
        assertEquals("01.01.2000", SdkSettings.dateOfBirth)
        // With RESIDENT the residency checkbox stays hidden.
        assertEquals(View.GONE, activity.residentCheckbox.visibility)
    }

    @Test
    fun userDefinedResidencyShowsCheckboxThatSwitchesHelper() {
        SdkSettings.residentType = MyIdResidentType.USER_DEFINED
        val activity = open()
        // The helper is found by its exact text inside the passport input.
        val helper = activity.passportInput.textView(activity.getString(R.string.myid_residency_helper_text))
        assertEquals(View.VISIBLE, activity.residentCheckbox.visibility)
        assertEquals(View.GONE, helper.visibility)
        activity.residentCheckbox.performClick()
        assertEquals(View.VISIBLE, helper.visibility)
    }

    @Test
    fun scannerButtonOpensDocTypeDialogAndEachChoiceStartsItsScan() {
        val activity = open()
        val scanner = activity.passportInput.views().filterIsInstance<ImageButton>().single()
        // Each pair is a dialog choice and the scanPassport value it must leave: false for the ID
        // card, true for the passport.
        for ((choice, passport) in listOf(R.string.myid_id_card to false, R.string.myid_passport to true)) {
            // Past the scanner button's click debounce.
            idle(1)
            scanner.performClick()
            idle()
            // single() also checks that the previous round's dialog is gone after its choice was
            // made.
            val dialog = activity.supportFragmentManager.fragments.filterIsInstance<DocTypeDialogFragment>().single()
            dialog.requireView().textView(activity.getString(choice)).performClick()
            idle()
            assertEquals(passport, SdkSettings.scanPassport)
            val started = shadowOf(activity).nextStartedActivityForResult.intent
            assertEquals(MyIdDocumentDetection::class.java.name, started.component?.className)
        }
    }

    @Test
    fun resultOfNextScreenIsHandedBack() {
        val activity = open()
        val shadow = shadowOf(activity)
        activity.authResultLauncher.launch(Intent(activity, MyIdFaceDetection::class.java))
        shadow.receiveResult(shadow.nextStartedActivityForResult.intent, 0, null)
        assertFalse("other codes keep the form open", activity.isFinishing)
        val data = Intent().putExtra("code", "abc")
        activity.authResultLauncher.launch(Intent(activity, MyIdFaceDetection::class.java))
        // Code 100 is passed on as the form's own result with the same Intent instance, and the
        // form finishes.
        shadow.receiveResult(shadow.nextStartedActivityForResult.intent, 100, data)
        assertEquals(100, shadow.resultCode)
        assertSame(data, shadow.resultIntent)
        assertTrue(activity.isFinishing)
    }
}
