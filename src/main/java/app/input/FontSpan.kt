package app.input

import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.TypefaceSpan

/**
 * A TypefaceSpan that applies a loaded typeface (TypefaceSpan(Typeface) needs API 28); with no
 * typeface the text keeps its own.
 */
class FontSpan(family: String, private val typeface: Typeface?) : TypefaceSpan(family) {
    /**
     * Drawing and measuring both use the typeface, so text is measured as it is drawn.
     */
    override fun updateDrawState(paint: TextPaint) = applyTypeface(paint)

    override fun updateMeasureState(paint: TextPaint) = applyTypeface(paint)

    private fun applyTypeface(paint: Paint) {
        if (typeface != null) paint.typeface = typeface
    }
}
