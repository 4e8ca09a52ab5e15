package mask

import affinity.AffinityCalculationStrategy
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText

/**
 * Rewrites the field's text to fit a mask as the user types. In a format, `[0]` takes a digit,
 * `[A]` a letter (upper-cased) and `{c}` is the fixed character c, written into the text; brackets
 * may hold several slots, as in `[00]{.}[00]`. Typed characters that fit no slot are dropped. Of the
 * primary format and the affine ones, the one keeping the most of the typed text wins
 * (AffinityCalculationStrategy.WHOLE_STRING), so one field takes two shapes of value.
 *
 * Only what InputField uses is done: customNotations, autoskip, listener and rightToLeft are
 * accepted and ignored, and the cursor is kept at the end of the text.
 */
class MaskTextWatcher(
    format: String,
    affineFormats: List<String>,
    customNotations: List<Any>,
    affinityCalculationStrategy: AffinityCalculationStrategy,
    private val autocomplete: Boolean,
    autoskip: Boolean,
    private val field: EditText,
    listener: TextWatcher?,
    private val valueListener: ValueListener?,
    rightToLeft: Boolean,
) : TextWatcher, View.OnFocusChangeListener {

    interface ValueListener {
        fun onValueChanged(masked: Boolean, extractedValue: String, formattedValue: String)
    }

    /**
     * For a typed slot, char is the kind ('0' or 'A'); for a fixed one, it is the character
     * itself.
     */
    private class Slot(val char: Char, val fixed: Boolean)

    /**
     * affinity is +1 for each typed character kept and -1 for each one skipped or left over.
     */
    private class Result(val value: String, val complete: Boolean, val affinity: Int)

    /**
     * Index 0 is the primary format, so it must stay first for ties to go its way.
     */
    private val masks = (listOf(format) + affineFormats).map(::parse)

    /** Set while the watcher writes the text itself, so that change is not formatted again. */
    private var editing = false
    /**
     * True when the user's last change only removed text; the watcher's own rewrites never set it.
     */
    private var deleting = false

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // Fixed characters are not added back after a deletion, or the user could never erase
        // them.
        if (!editing) deleting = before > 0 && count == 0
    }

    override fun afterTextChanged(s: Editable) {
        if (editing) return
        val text = s.toString()
        // maxBy keeps the first of equal scores, so the primary format wins a tie.
        val result = masks.map { apply(it, text, autocomplete && !deleting) }.maxBy { it.affinity }
        // Set before replace, which calls afterTextChanged again at once; that call then returns
        // early.
        editing = true
        if (result.value != text) s.replace(0, s.length, result.value)
        editing = false
        // The rewrite can shift the cursor, so it is put back at the end every time.
        field.setSelection(s.length)
        // Every fixed character of these formats is in braces, so the extracted value is the
        // formatted one.
        valueListener?.onValueChanged(result.complete, result.value, result.value)
    }

    /** The text is formatted on every change, focused or not, so a focus change needs no work. */
    override fun onFocusChange(view: View?, hasFocus: Boolean) {}

    /**
     * "[00]{.}[00]" gives the slots 0, 0, fixed '.', 0, 0; text outside brackets and braces adds
     * no slot.
     */
    private fun parse(format: String): List<Slot> =
        Regex("""\[([^\]]*)]|\{([^}]*)}""").findAll(format).flatMap { match ->
            match.groupValues[1].map { Slot(it, fixed = false) } +
                match.groupValues[2].map { Slot(it, fixed = true) }
        }.toList()

    /**
     * With "[00]{.}[00]" and "12345": "12.34", complete, affinity 4 - 1 = 3 for the leftover "5".
     */
    private fun apply(slots: List<Slot>, text: String, autocomplete: Boolean): Result {
        val out = StringBuilder()
        var affinity = 0
        var i = 0
        var filled = 0
        for (slot in slots) {
            if (slot.fixed) {
                // A typed fixed character is taken over; a missing one is inserted, but at the
                // end of the text only with autocomplete.
                if (i < text.length) {
                    if (text[i] == slot.char) { i++; affinity++ }
                } else if (!autocomplete) break
                out.append(slot.char)
            } else {
                while (i < text.length && !fits(slot.char, text[i])) { i++; affinity-- }
                // No fitting character is left, so the result stops here, incomplete, with no
                // fixed characters after it.
                if (i == text.length) break
                out.append(text[i++].uppercaseChar())
                affinity++
            }
            // Reaching slots.size makes the result complete.
            filled++
        }
        // Characters left over once the mask is full are dropped too.
        return Result(out.toString(), filled == slots.size, affinity - (text.length - i))
    }

    private fun fits(slot: Char, c: Char): Boolean = when (slot) {
        '0' -> c in '0'..'9'
        'A' -> c.isLetter()
        else -> false
    }
}
