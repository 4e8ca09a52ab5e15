package app.input

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import java.util.regex.Pattern

/**
 * Validates and converts date inputs in dd.MM.yyyy format.
 */
object DateValidator {
    fun toIsoDate(date: String): String {
        return runCatching {
            // Anything not exactly 10 characters, and any parse failure, is returned unchanged.
            if (date.isEmpty() || date.length != 10) date else {
                val inputFormat = SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).apply {
                    // Both formats use GMT so the parsed instant is formatted back to the same
                    // calendar day.
                    timeZone = TimeZone.getTimeZone("GMT")
                }
                val outputFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).apply {
                    timeZone = TimeZone.getTimeZone("GMT")
                }
                inputFormat.parse(date)?.let { outputFormat.format(it) } ?: date
            }
        }.getOrDefault(date)
    }

    private fun isDay31InShortMonth(day: String, month: String): Boolean {
        return day == "31" && when (month) {
            "4", "6", "9", "11", "04", "06", "09" -> true
            else -> false
        }
    }

    fun isValidDate(date: String?): Boolean {
        date ?: return false
        return runCatching {
            // After dots become slashes, this accepts dd/MM/yyyy with years 1800 to 2099. It also
            // accepts day 31 in any month, and later checks catch only part of that.
            val format = "^(0[1-9]|1\\d|2\\d|3[0-1])/(0[1-9]|1[0-2])/(18\\d\\d|19\\d\\d|20\\d\\d)$"
            val matcher = Pattern.compile(format).matcher(date.replace(".", "/"))
            if (!matcher.matches()) return false
            matcher.reset()
            if (!matcher.find()) return false

            // The regex guarantees three dot-separated parts.
            val (day, month, year) = date.split(".")
            if (isDay31InShortMonth(day, month)) return false

            return if (month == "2" || month == "02") {
                // Century years are leap only when divisible by 400, so 29.02.1900 fails.
                val isLeapYear = year.toInt().let { it % 4 == 0 && (it % 100 != 0 || it % 400 == 0) }
                if (isLeapYear) {
                    day != "30" && day != "31"
                } else {
                    day != "29" && day != "30" && day != "31"
                }
            } else true
        }.getOrDefault(false)
    }

    /**
     * Checks if the user is at least 16 years old based on the date string "dd.MM.yyyy".
     * Returns true only if age >= 16, false otherwise.
     */
    fun isOldEnough(date: String): Boolean {
        return runCatching {
            val (dayStr, monthStr, yearStr) = date.split(".")
            val day = dayStr.toInt()
            val month = monthStr.toInt()
            val year = yearStr.toInt()
            val currentCalendar = Calendar.getInstance()
            val userCalendar = Calendar.getInstance()
            // Calendar months are 0-based, the date's are 1-based.
            userCalendar[year, month - 1] = day
            val ageYears = currentCalendar[Calendar.YEAR] - userCalendar[Calendar.YEAR]
            // Compares day-of-year values, so leap years can move the result by one day near the
            // birthday.
            val birthdayHasPassedThisYear =
                currentCalendar[Calendar.DAY_OF_YEAR] >= userCalendar[Calendar.DAY_OF_YEAR]

            val isAdult =
                ageYears > 16 || (ageYears == 16 && birthdayHasPassedThisYear)
            return isAdult
        }.getOrDefault(false)
    }
}
