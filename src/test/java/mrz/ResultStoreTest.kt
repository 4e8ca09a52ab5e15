/*
 * Checks that ResultStore.findResult turns MRZ text into an MrzResult holding the document number,
 * the birth date as dd.MM.yyyy and four check flags. It also checks that a wrong check digit
 * clears only the flags that digit feeds, and that text it can't parse gives null. The companion's
 * MRZ strings are also imported by MyIdDocumentDetectionTest.
 */
package mrz

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class ResultStoreTest {
    /**
     * JUnit builds a new test instance for each test method, so each test gets its own store.
     */
    private val store = ResultStore()

    @Test fun parsesPassportAndIdCard() {
        assertEquals(MrzResult("AA1234567", "15.01.1990", true, true, true, true), store.findResult(PASSPORT))
        assertEquals(MrzResult("AD1234567", "23.08.2001", true, true, true, true), store.findResult(ID_CARD))
    }

    @Test fun badCheckDigitClearsItsFlag() {
        // Each map entry bumps one check digit. For example, at index 53 of PASSPORT the 8 after
        // AA1234567 becomes 9, so only numberValid and compositeValid turn false.
        val passport = store.findResult(PASSPORT)!!
        val idCard = store.findResult(ID_CARD)!!
        // Each field's check digit is also covered by the composite check.
        mapOf(
            broken(PASSPORT, 53) to passport.copy(numberValid = false, compositeValid = false),
            broken(PASSPORT, 63) to passport.copy(birthDateValid = false, compositeValid = false),
            broken(PASSPORT, 71) to passport.copy(expiryValid = false, compositeValid = false),
            broken(PASSPORT, 87) to passport.copy(compositeValid = false),
            broken(ID_CARD, 14) to idCard.copy(numberValid = false, compositeValid = false),
            broken(ID_CARD, 37) to idCard.copy(birthDateValid = false, compositeValid = false),
            broken(ID_CARD, 45) to idCard.copy(expiryValid = false, compositeValid = false),
            broken(ID_CARD, 60) to idCard.copy(compositeValid = false),
        ).forEach { (text, expected) -> assertEquals(text, expected, store.findResult(text)) }
    }

    @Test fun garbageGivesNull() {
        assertNull(store.findResult("P<UZB hello, world"))
        // Text one character short of the two 44-character lines must also give null.
        assertNull(store.findResult(PASSPORT.dropLast(1)))
    }

    /**
     * Replaces the digit at index i by its successor mod 10, so 9 wraps to 0; the character there
     * must be a digit or digitToInt throws.
     */
    private fun broken(text: String, i: Int) = text.replaceRange(i, i + 1, "${(text[i].digitToInt() + 1) % 10}")

    companion object {
        /** Passport MRZ as MrzAnalyzer hands it (2×44, no newline): AA1234567, born 15.01.1990. */
        const val PASSPORT = "P<UZBTESTOV<<ALISHER<<<<<<<<<<<<<<<<<<<<<<<<AA12345678UZB9001158M30010193150190000001824"
        /** Passport MRZ of a minor: AB7654321, born 01.06.2015. */
        const val MINOR_PASSPORT = "P<UZBTESTOV<<ALISHER<<<<<<<<<<<<<<<<<<<<<<<<AB76543219UZB1506015M3001019<<<<<<<<<<<<<<<6"
        /** ID card code text (3×30 lines): AD1234567, born 23.08.2001. */
        const val ID_CARD = "IDUZBAD1234567750108010000016<\n0108238F3208254UZB<<<<<<<<<<<8\nTESTOVA<<MALIKA<<<<<<<<<<<<<<<"
    }
}
