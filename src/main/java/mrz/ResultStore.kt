package mrz

import java.util.Calendar

/**
 * Finds a passport MRZ (TD3: two lines of 44) or an ID card MRZ (TD1: three lines of 30) in
 * recognised text and checks its ICAO 9303 check digits.
 */
class ResultStore {

    fun findResult(text: String): MrzResult? {
        // Line breaks, and the ", " between joined barcode values, are not part of the MRZ.
        val mrz = text.replace(Regex("[^A-Z0-9<]"), "")
        TD3.find(mrz)?.let {
            // The match is both lines joined; the second line starts at 44 and holds all the
            // checked fields.
            val l = it.value.substring(44)
            // Number with its check, birth date with its check, then expiry through the composite
            // check digit; sex at 20 is skipped.
            val composite = l.substring(0, 10) + l.substring(13, 20) + l.substring(21, 44)
            return result(l, number = 0, birth = 13, expiry = 21, composite = composite)
        }
        TD1.find(mrz)?.let {
            val l = it.value
            // Number and optional data of line one, birth date with its check, expiry with its
            // check, optional data and composite check of line two.
            val composite = l.substring(5, 37) + l.substring(38, 45) + l.substring(48, 60)
            return result(l, number = 5, birth = 30, expiry = 38, composite = composite)
        }
        return null
    }

    /**
     * Each field is followed by its check digit; [composite] ends with the composite check digit.
     */
    private fun result(l: String, number: Int, birth: Int, expiry: Int, composite: String): MrzResult {
        val dob = l.substring(birth, birth + 6)
        // Example: when this year's last two digits are lower, "85" gives 1985, and "05" gives
        // 2005.
        val yy = dob.take(2).toInt()
        // A birth year cannot lie ahead, so a two-digit year after this year's is in the 1900s.
        val century = if (yy > Calendar.getInstance()[Calendar.YEAR] % 100) "19" else "20"
        return MrzResult(
            passportData = l.substring(number, number + 9).replace("<", ""),
            dateOfBirth = "${dob.substring(4)}.${dob.substring(2, 4)}.$century${dob.take(2)}",
            numberValid = isValid(l.substring(number, number + 10)),
            birthDateValid = isValid(l.substring(birth, birth + 7)),
            expiryValid = isValid(l.substring(expiry, expiry + 7)),
            compositeValid = isValid(composite),
        )
    }

    /** The last character is the check digit of the ones before it. */
    private fun isValid(field: String): Boolean {
        // Weights 7, 3, 1 repeat; '<' counts 0 and letters A..Z count 10..35.
        val sum = field.dropLast(1).withIndex()
            .sumOf { (i, c) -> maxOf(0, Character.getNumericValue(c)) * WEIGHTS[i % 3] }
        // Both patterns put a digit at every check position checked here, so digitToInt does not
        // throw.
        return sum % 10 == field.last().digitToInt()
    }

    private companion object {
        val WEIGHTS = intArrayOf(7, 3, 1)
        val TD3 = Regex("P[A-Z0-9<][A-Z]{3}[A-Z0-9<]{39}[A-Z0-9<]{9}\\d[A-Z]{3}\\d{6}\\d[MFX<]\\d{6}\\d[A-Z0-9<]{14}[0-9<]\\d")
        val TD1 = Regex("[A-Z][A-Z0-9<][A-Z]{3}[A-Z0-9<]{9}\\d[A-Z0-9<]{15}\\d{6}\\d[MFX<]\\d{6}\\d[A-Z]{3}[A-Z0-9<]{11}\\d[A-Z<]{30}")
    }
}
