/*
 * Types into the EditText inside InputField and records what its mask listener reports: a flag
 * that is true once the value fills the mask, and the formatted text.
 */
package mask

import android.widget.EditText
import app.ui.views
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import ui.widget.InputField

/** The masks as InputField sets them up: what ends in the field, and what the listener gets. */
@RunWith(RobolectricTestRunner::class)
class MaskTextWatcherTest {
    private var last: Pair<Boolean, String>? = null

    private fun record(masked: Boolean, value: String) {
        last = masked to value
    }

    private fun field(setup: InputField.() -> Unit): EditText {
        val input = InputField(RuntimeEnvironment.getApplication()).apply(setup)
        return input.views().filterIsInstance<EditText>().single()
    }

    private fun EditText.type(text: String): Pair<Boolean, String>? {
        setText(text)
        // Each type also checks that the field shows exactly the value the listener received.
        assertEquals(last?.second, this.text.toString())
        return last
    }

    @Test
    fun dateMaskAddsDotsAsYouTypeButNotAfterDeletion() {
        val date = field { setDateInput(::record) }
        date.append("1")
        date.append("2")
        assertEquals("12.", date.text.toString())
        assertEquals(3, date.selectionEnd)
        // Deleting the added dot removes it without adding it back, unlike typing.
        date.text.delete(2, 3)
        assertEquals("12", date.text.toString())
        // Setting 123 formats to 12.3, reported as incomplete.
        assertEquals(false to "12.3", date.type("123"))
        // Letters and other separators are dropped and digits past eight ignored, so 0x1/02.19901
        // becomes 01.02.1990, complete.
        assertEquals(true to "01.02.1990", date.type("0x1/02.19901"))
    }

    @Test
    fun passportMaskTakesSeriesAndNumberOrFourteenDigitAlternative() {
        val passport = field { setMaskedInput(false, ::record) }
        assertEquals(false to "AA12", passport.type("aa-12"))
        // The series is upper-cased and the eighth digit dropped: two letters and seven digits
        // complete it.
        assertEquals(true to "AA1234567", passport.type("aa12345678"))
        // Digits alone switch to the fourteen-digit form, cut at fourteen; in the personal number
        // mask below, letters are dropped instead.
        assertEquals(true to "12345678901234", passport.type("123456789012345"))
    }

    @Test
    fun personalNumberMaskTakesOnlyFourteenDigits() {
        val pinfl = field { setMaskedInput(true, ::record) }
        assertEquals(false to "1234567", pinfl.type("AA1234567"))
        assertEquals(true to "12345678901234", pinfl.type("12345678901234"))
    }
}
