package mask

import android.text.InputFilter
import android.text.Spanned

/**
 * Keeps only Latin letters and digits, upper-cased: the characters of a passport series and number
 * or a PINFL, whatever keyboard the user has.
 */
class MaskInputFilter : InputFilter {
    override fun filter(
        source: CharSequence,
        start: Int,
        end: Int,
        dest: Spanned,
        dstart: Int,
        dend: Int,
    ): CharSequence? {
        val typed = source.subSequence(start, end).toString()
        // Only ASCII ranges are kept, so Cyrillic letters are dropped too; "aa12-3" becomes
        // "AA123".
        val kept = typed.filter { it in 'A'..'Z' || it in 'a'..'z' || it in '0'..'9' }.uppercase()
        // null keeps the source itself, with the spans the keyboard put on it.
        return if (kept == typed) null else kept
    }
}
