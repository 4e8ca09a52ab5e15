/*
 * Checks identity input as either a two-letter, seven-digit passport number or a fourteen-digit
 * personal number with a check digit. It also checks that an SDK hash has exactly 32 characters.
 * Each check runs inside runCatching, so an exception yields false instead of propagating.
 */
package app.input

import java.util.regex.Pattern

/**
 * Validates passport numbers and personal identification numbers as
 * well as the sdk hash.
 */
object PassportValidator {
    fun isValidPassportData(passportData: String): Boolean {
        // Input is valid if it matches either format, and the passport pattern is tried first.
        return runCatching { matchesPassportPattern(passportData) || isValidPersonalNumber(passportData)}.getOrDefault(false)
    }

    fun isSdkHashValid(sdkHash: String): Boolean {
        // A length of 32 already implies a non-empty string, and the characters themselves are not
        // checked.
        return runCatching { sdkHash.isNotEmpty() && sdkHash.length == 32 }.getOrDefault(false)
    }

    fun matchesPassportPattern(passportData: String): Boolean {
        return runCatching {
            // matches() requires the whole string to fit, so "AB1234567" passes and "AB12345678"
            // fails.
            val passportPattern = Pattern.compile("[a-zA-Z]{2}[0-9]{7}")
            val passportMatcher = passportPattern.matcher(passportData)
            passportMatcher.matches()
        }.getOrDefault(false)
    }

    /**
     * Validates a pinfl according to the checksum.
     */
    fun isValidPersonalNumber(personalNumber: String?): Boolean {
        return runCatching {
            if (personalNumber == null || personalNumber.isEmpty()) return false
            // Limiting the string to ASCII digits means every digitToInt call below succeeds.
            val pattern = Pattern.compile("[0-9]{14}")
            val matcher = pattern.matcher(personalNumber)
            if (!matcher.matches()) {
                return false
            } else {
                // The first thirteen digits are weighted 7, 3, 1 in repeating order, and the sum
                // is taken modulo 10. For "10000000000007" the sum is 7, which equals the last
                // digit, so the number is valid.
                val sum = (
                        7 * personalNumber[0].digitToInt() +
                                3 * personalNumber[1].digitToInt() +
                                1 * personalNumber[2].digitToInt() +
                                7 * personalNumber[3].digitToInt() +
                                3 * personalNumber[4].digitToInt() +
                                1 * personalNumber[5].digitToInt() +
                                7 * personalNumber[6].digitToInt() +
                                3 * personalNumber[7].digitToInt() +
                                1 * personalNumber[8].digitToInt() +
                                7 * personalNumber[9].digitToInt() +
                                3 * personalNumber[10].digitToInt() +
                                1 * personalNumber[11].digitToInt() +
                                7 * personalNumber[12].digitToInt()
                        ) % 10
                return sum == personalNumber[13].digitToInt()
            }
        }.getOrDefault(false)
    }
}
