/*
 * Centres an indeterminate spinner tinted green over a message on a white background; the message
 * stays empty until setMessage is given a string resource.
 */
package uz.myid.android.sdk.presentation.common.design

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.annotation.StringRes
import app.input.LayoutParamsFactory
import app.ui.createRegularTextView
import ui.widget.AppColors

/** A spinner with a message under it, shown while the photo is sent and checked. */
class LoadingView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val message = context.createRegularTextView().apply { gravity = Gravity.CENTER }

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        setBackgroundColor(AppColors.white)
        // Only the indeterminate drawable is tinted, since the spinner never shows a progress
        // value.
        addView(ProgressBar(context).apply { indeterminateTintList = ColorStateList.valueOf(AppColors.accentGreen) })
        addView(message, LayoutParamsFactory.createLinearParams(context, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 24, 16, 24))
    }

    /**
     * Can be called again to swap the message while the spinner keeps running.
     */
    fun setMessage(@StringRes id: Int) = message.setText(id)
}
