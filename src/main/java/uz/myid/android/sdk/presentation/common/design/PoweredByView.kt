package uz.myid.android.sdk.presentation.common.design

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import app.ui.dpToPx
import uz.myid.android.sdk.R

/**
 * The footer that shows the bundled MyID logo, centred and 24 dp high.
 */
class PoweredByView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : AppCompatImageView(context, attrs) {

    init {
        setImageResource(R.drawable.myid_logo)
        // adjustViewBounds with a maximum height keeps the logo small at any width the parent
        // gives; the padding counts within that height.
        adjustViewBounds = true
        // 40 dp less 8 dp of padding above and below leaves the logo 24 dp high.
        maxHeight = context.dpToPx(40)
        context.dpToPx(8).let { setPadding(it, it, it, it) }
    }

    /** Tints the logo, e.g. white over the camera preview. */
    fun setColor(color: Int) {
        // The default SRC_ATOP mode paints the whole logo in the one colour, keeping its shape.
        setColorFilter(color)
    }
}
