/*
 * Single-line bold text button with a drawable background and a scale state animator, whose text
 * is white when enabled and scrimDark when disabled.
 */
package ui.widget

import android.content.Context
import android.content.res.ColorStateList
import android.text.TextUtils
import androidx.appcompat.widget.AppCompatTextView
import app.ui.dpToPx
import app.ui.loadScaleStateListAnimator
import app.ui.setFont
import uz.myid.android.sdk.R

class PrimaryButton(context: Context) : AppCompatTextView(context) {

    init {
        setBackgroundResource(R.drawable.myid_shape_button_background)
        ellipsize = TextUtils.TruncateAt.END
        setFont(R.font.myid_bold)
        includeFontPadding = false
        isAllCaps = false
        letterSpacing = 0.05f
        // One line at most, with END ellipsize, so long labels are cut with an ellipsis.
        setLines(1)
        minLines = 1
        maxLines = 1
        stateListAnimator = context.loadScaleStateListAnimator()
        setPadding(context.dpToPx(20),
            context.dpToPx(16),
            context.dpToPx(20),
            context.dpToPx(16))
        // buttonTextColor has only a getter and no backing field, so reading it here works even
        // though it is declared below; each read builds a new ColorStateList.
        setTextColor(buttonTextColor)
        textSize = 16f

    }
    private val buttonTextColor: ColorStateList
        get() {
            // The enabled state is tested first; the empty set catches every disabled case.
            val states = arrayOf(
                intArrayOf(android.R.attr.state_enabled),
                intArrayOf()
            )
            val colors = intArrayOf(
                AppColors.white,
                AppColors.scrimDark
            )
            return ColorStateList(states, colors)
        }
}
