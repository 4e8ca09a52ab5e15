/*
 * Lays out a vertical column on white: a 96 by 96 image at the top, then the title, guide line,
 * three advice rows, the call row and the two buttons, each full width with the same margins.
 * Every part is a public field, so whoever shows the screen sets its texts, icons and handlers
 * directly.
 */
package uz.myid.android.sdk.presentation.common.design

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.input.LayoutParamsFactory
import app.ui.createRegularTextView
import app.ui.dpToPx
import app.ui.setFont
import app.ui.setSelectableBackground
import ui.widget.AppColors
import ui.widget.PrimaryButton
import uz.myid.android.sdk.R

/**
 * The advice and ban screen: an icon, a title, up to three advice rows with start icons, the call
 * centre row, and the try again and exit buttons. The face screen fills and shows the parts.
 */
class AdviceView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    val adviceImage = ImageView(context)
    val adviceTitle = text(20f, R.font.myid_bold).apply { gravity = Gravity.CENTER }
    /**
     * Unlike the other text rows, the guide gets its text here; the title, the advice rows and the
     * call message start empty.
     */
    val adviceGuide = text(16f, R.font.myid_medium).apply { setText(R.string.myid_title_advice_guide) }
    val adviceFirst = text(15f)
    val adviceSecond = text(15f)
    val adviceThird = text(15f)
    val callMessage = text(15f)
    /**
     * The call message sits in its own layout so the selectable background covers the whole row,
     * not just the text.
     */
    val callLayout = LinearLayout(context).apply {
        setSelectableBackground()
        addView(callMessage)
    }
    val buttonTryAgain = PrimaryButton(context).apply {
        setText(R.string.myid_action_try_again)
        gravity = Gravity.CENTER
    }
    val buttonExit = PrimaryButton(context).apply {
        setText(R.string.myid_action_exit)
        gravity = Gravity.CENTER
    }

    init {
        orientation = VERTICAL
        setBackgroundColor(AppColors.white)
        // The image keeps a fixed square size and is centred across the width, with a top margin
        // that the text rows below do not share.
        addView(adviceImage, LayoutParamsFactory.createLinearParams(context, 96, 96, marginTop = 24).apply {
            gravity = Gravity.CENTER_HORIZONTAL
        })
        // The list order is the order on screen from top to bottom; each row is full width and as
        // tall as its content.
        listOf(adviceTitle, adviceGuide, adviceFirst, adviceSecond, adviceThird, callLayout, buttonTryAgain, buttonExit)
            .forEach { addView(it, LayoutParamsFactory.createLinearParams(context, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 24, 16, 24)) }
    }

    /**
     * Builds each text row from the shared regular text view in the given size and font (regular
     * unless one is set), vertically centred, with 12 dp between a start icon and the text, as
     * AdviceContent's row icons need.
     */
    private fun text(size: Float, font: Int = R.font.myid_regular): TextView = context.createRegularTextView().apply {
        textSize = size
        setFont(font)
        gravity = Gravity.CENTER_VERTICAL
        compoundDrawablePadding = context.dpToPx(12)
    }
}
