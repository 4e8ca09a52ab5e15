/*
 * Builds FrameLayout and LinearLayout layout params from sizes and margins given in dp, converting
 * them to pixels for the given context. Both LinearLayout builders share the same size and margin
 * handling and differ only in whether a weight is passed.
 */
package app.input

import android.content.Context
import android.widget.FrameLayout
import android.widget.LinearLayout
import app.ui.dpToPx

object LayoutParamsFactory {

    /**
     * Negative sizes such as MATCH_PARENT (-1) and WRAP_CONTENT (-2) pass through unscaled, while
     * a size of 10 at density 2.0 becomes 20 px.
     */
    private fun Context.scaleIfNonNegative(value: Int): Int =
        if (value >= 0) dpToPx(value) else value

    // --- FrameLayout.LayoutParams ---
    fun createFrameParams(
        context: Context,
        width: Int,
        height: Int
    ): FrameLayout.LayoutParams {
        return FrameLayout.LayoutParams(
            context.scaleIfNonNegative(width),
            context.scaleIfNonNegative(height)
        )
    }

    // --- LinearLayout.LayoutParams (no weight) ---
    fun createLinearParams(
        context: Context,
        width: Int,
        height: Int,
        marginStart: Int = 0,
        marginTop: Int = 0,
        marginEnd: Int = 0,
        marginBottom: Int = 0
    ): LinearLayout.LayoutParams {
        return LinearLayout.LayoutParams(
            context.scaleIfNonNegative(width),
            context.scaleIfNonNegative(height)
        ).apply {
            // Margins are converted with dpToPx directly and do not go through the non-negative
            // check used for width and height.
            setMargins(
                context.dpToPx(marginStart),
                context.dpToPx(marginTop),
                context.dpToPx(marginEnd),
                context.dpToPx(marginBottom)
            )
        }
    }

    // --- LinearLayout.LayoutParams (with weight) ---
    fun createLinearParams(
        context: Context,
        width: Int,
        height: Int,
        weight: Float,
        marginStart: Int = 0,
        marginTop: Int = 0,
        marginEnd: Int = 0,
        marginBottom: Int = 0
    ): LinearLayout.LayoutParams {
        // The weight is passed to LinearLayout unchanged and is not scaled.
        return LinearLayout.LayoutParams(
            context.scaleIfNonNegative(width),
            context.scaleIfNonNegative(height),
            weight
        ).apply {
            setMargins(
                context.dpToPx(marginStart),
                context.dpToPx(marginTop),
                context.dpToPx(marginEnd),
                context.dpToPx(marginBottom)
            )
        }
    }
}
