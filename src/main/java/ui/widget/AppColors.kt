/*
 * Shared palette of ARGB ints, each parsed once from a hex string; @JvmField exposes each one as a
 * plain static field to Java callers.
 */
package ui.widget

import android.graphics.Color

object AppColors {

    @JvmField val accentGreen: Int = Color.parseColor("#66BB6A")
    /**
     * Eight-digit strings put alpha first, so this is accentGreen's RGB with partial alpha, as
     * scrimDark is for a dark grey.
     */
    @JvmField val accentGreenTranslucent: Int = Color.parseColor("#3366BB6A")
    @JvmField val white: Int = Color.parseColor("#FFFFFF")
    @JvmField val textPrimary: Int = Color.parseColor("#181818")
    @JvmField val hintGrey: Int = Color.parseColor("#9E9E9E")
    @JvmField val lightGrey: Int = Color.parseColor("#EEEEEE")
    @JvmField val errorRed: Int = Color.parseColor("#EF5350")
    @JvmField val purple: Int = Color.parseColor("#7B6ACF")
    @JvmField val blue: Int = Color.parseColor("#2196f3")
    @JvmField val scrimDark: Int = Color.parseColor("#61191919")

}
