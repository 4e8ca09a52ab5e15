/*
 * Tests the input validators: dates must exist, fall in range and convert to ISO form; the age
 * check passes on the sixteenth birthday; and passport data is either a series with a number or a
 * fourteen-digit code whose check digit must match.
 */
package app.input

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ValidatorsTest {

    /**
     * Formats today moved back by whole years and months and forward by days as dd.MM.yyyy, so the
     * age cases sit on the boundary whatever day the tests run; yearsAgo(16, plusDays = 1) is
     * someone turning sixteen tomorrow.
     */
    private fun yearsAgo(years: Int, plusDays: Int = 0, minusMonths: Int = 0): String =
        Calendar.getInstance().apply {
            add(Calendar.YEAR, -years)
            add(Calendar.MONTH, -minusMonths)
            add(Calendar.DAY_OF_MONTH, plusDays)
        }.let { SimpleDateFormat("dd.MM.yyyy", Locale.US).format(it.time) }

    @Test
    fun datesMustExistAndBeInRange() {
        assertTrue(DateValidator.isValidDate("29.02.2000"))
        // Month 0, month 13, a 31st in a 30-day month and 29 February outside a leap year all
        // fail; 1799 shows a lower bound on the year.
        assertFalse(DateValidator.isValidDate("15.00.2000"))
        assertFalse(DateValidator.isValidDate("15.13.2000"))
        assertFalse(DateValidator.isValidDate("31.04.2000"))
        assertFalse(DateValidator.isValidDate("29.02.2001"))
        assertFalse(DateValidator.isValidDate("01.01.1799"))
        assertEquals("1990-02-01", DateValidator.toIsoDate("01.02.1990"))
    }

    @Test
    fun adultsAreSixteenOnTheirBirthday() {
        assertTrue(DateValidator.isOldEnough(yearsAgo(16, minusMonths = 1)))
        assertTrue(DateValidator.isOldEnough(yearsAgo(16)))
        assertFalse(DateValidator.isOldEnough(yearsAgo(16, plusDays = 1)))
    }

    @Test
    fun passportDataIsSeriesAndNumberOrCheckedPinfl() {
        assertTrue(PassportValidator.isValidPassportData("AA1234567"))
        assertFalse(PassportValidator.isValidPassportData("A12345678"))
        assertTrue(PassportValidator.isValidPassportData("12345678901233"))
        assertFalse(PassportValidator.isValidPassportData("12345678901234"))
        // Only the length differs between these two hashes: 32 hex characters pass, 16 do not.
        assertTrue(PassportValidator.isSdkHashValid("0123456789abcdef0123456789abcdef"))
        assertFalse(PassportValidator.isSdkHashValid("0123456789abcdef"))
    }
}
