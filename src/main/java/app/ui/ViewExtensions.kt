/*
 * Provides View and Context helpers that build styled widgets and drawables from app colours,
 * fonts and animators, and that convert dp to pixels.
 */
package app.ui

import android.animation.AnimatorInflater
import android.animation.StateListAnimator
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import ui.widget.AppColors
import uz.myid.android.sdk.R

fun View.setSelectableBackground() {
    val outValue = TypedValue()
    context.theme.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)
    // A resourceId of 0 means the attribute resolved to a raw value such as a colour, so its data
    // is used as the background colour instead.
    if (outValue.resourceId != 0) {
        setBackgroundResource(outValue.resourceId)
    } else {
        setBackgroundColor(outValue.data)
    }
}

fun Context.createRoundedBackground(
    cornerRadius: Int,
    color: Int = AppColors.white
): GradientDrawable {
    return GradientDrawable().apply {
        shape = GradientDrawable.RECTANGLE
        // The radius is given in dp and converted to pixels before it is set.
        setCornerRadius(dpToPx(cornerRadius).toFloat())
        setColor(color)
    }
}

fun Context.createRegularTextView(): TextView {
    return TextView(this).apply {
        setFont(R.font.myid_regular)
        includeFontPadding = false
        isAllCaps = false
        setTextColor(AppColors.textPrimary)
        textSize = 16f
    }
}

fun Context.dpToPx(dp: Int): Int {
    val density = resources.displayMetrics.density
    // toInt truncates the result, so 3 dp at density 1.5 gives 4 px, not 5.
    return (dp * density).toInt()
}

fun Context.loadScaleStateListAnimator(): StateListAnimator {
    return AnimatorInflater.loadStateListAnimator(this, R.animator.myid_scale_animator)
}
