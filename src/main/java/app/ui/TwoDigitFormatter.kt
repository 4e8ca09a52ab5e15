/*
 * Pads a number to two digits with a leading zero.
 */
package app.ui

fun twoDigits(n: Long): String {
    // For example, 5 becomes "05", while 42 and 123 stay as they are.
    return if (n >= 10) n.toString() else "0$n"
}
