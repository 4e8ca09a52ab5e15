/*
 * Adds TextView and View helpers for setting fonts and drawables, bolding part of a text, toggling
 * visibility, and attaching a click listener that debounces clicks at 500 ms.
 */
package app.ui

import android.text.Spannable
import android.text.SpannableStringBuilder
import android.view.View
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import app.input.FontSpan
import uz.myid.android.sdk.R

fun TextView.setFont(fontRes: Int){
    typeface = ResourcesCompat.getFont(context, fontRes)
}

fun TextView.setDrawables(
    start: Int = 0,
    top: Int = 0,
    end: Int = 0,
    bottom: Int = 0
) {
    setCompoundDrawablesRelativeWithIntrinsicBounds(start, top, end, bottom)
}

fun TextView.highlightSubstring(full: String, substring: String) {
    runSafely {
        val sb = SpannableStringBuilder(full)
        // If the substring is missing, indexOf returns -1 and setSpan throws. runSafely then
        // swallows the exception, and the text is left unchanged.
        val startIdx = full.indexOf(substring)
        val font = ResourcesCompat.getFont(context, R.font.myid_bold)
        sb.setSpan(FontSpan("", font), startIdx, startIdx + substring.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        this.text = sb
    }
}

/**
 * Hiding uses GONE, so the view also gives up its layout space.
 */
fun View.setVisibleIf(visible: Boolean) {
    if (visible) show() else hide()
}

fun View.show() {
    visibility = View.VISIBLE
}

fun View.hide() {
    visibility = View.GONE
}

fun View.setDebouncedClickListener(onClickAction: () -> Unit) {
    setOnClickListener(DebouncedClickListener(onClickAction, 500L))
}
