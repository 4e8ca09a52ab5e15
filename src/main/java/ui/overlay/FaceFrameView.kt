/*
 * Draws the coloured outline of the face guide, a circle or an ellipse per
 * SdkSettings.cameraShape, and judges whether a detected face box fits it. evaluateDetection
 * checks the box against the same shape bounds used in drawing and against size ratios that are
 * relaxed on attempts 1 and 2, then passes three flags to the callback. setFaceIsSuccess switches
 * the outline between green and red only when the state changes, then schedules a redraw.
 */
package ui.overlay

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import app.ui.dpToPx
import ui.widget.AppColors
import capture.ImageUtils
import settings.SdkSettings
import uz.myid.android.sdk.capture.MyIdCameraShape

class FaceFrameView
    (context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
    View(context, attrs, defStyleAttr) {

    private val radius: Float
        get() {
            return (width / 2) - strokeWidth
        }

    private val strokeWidth: Float
        get() {
            return context.dpToPx(8).toFloat()
        }

    // Starts true, as if a failure had been shown, so the frame stays neutral until the first
    // success.
    private var failureShown = true
    // Grey until the first success; after that the colour is only ever green or red.
    private var faceColor: Int = AppColors.hintGrey

    override fun onDraw(canvas: Canvas) {
        val paint = Paint().apply {
            color = faceColor
            alpha = 255
            // Inside apply this sets the paint's own width to 8 px. It does not use the view's
            // dp-based strokeWidth property, which the shape offsets below use.
            strokeWidth = 8f
            style = Paint.Style.STROKE
        }
        if (SdkSettings.cameraShape == MyIdCameraShape.ELLIPSE) {
            // Draw ellipse
            val offset = 2 * strokeWidth
            canvas.drawOval(
                /* left = */ strokeWidth,
                /* top = */ offset,
                /* right = */ canvas.width - strokeWidth,
                /* bottom = */ canvas.height - offset,
                /* paint = */ paint
            )
        } else {
            // Draw circle
            canvas.drawCircle(
                /* cx = */ (canvas.width / 2).toFloat(),
                /* cy = */ (canvas.height / 2).toFloat(),
                /* radius = */ radius,
                /* paint = */ paint
            )
        }

        super.onDraw(canvas)
    }

    fun evaluateDetection(
        detectionBox: RectF,
        attempts: Int,
        onAction: (centered: Boolean, tooSmall: Boolean, tooLarge: Boolean) -> Unit
    ) {
        val top = detectionBox.top
        val right = detectionBox.right
        val bottom = detectionBox.bottom
        val left = detectionBox.left

        val ovalTop: Float
        val ovalRight: Float
        val ovalBottom: Float
        if (SdkSettings.cameraShape == MyIdCameraShape.ELLIPSE) {
            val offset = 2 * strokeWidth
            ovalTop = offset
            ovalRight = width - strokeWidth
            ovalBottom = height - offset
        } else {
            // For the circle, the vertical bounds are the circle's top and bottom around the
            // centre, using integer height / 2.
            ovalTop = height / 2 - radius
            ovalBottom = height / 2 + radius
            ovalRight = width - strokeWidth
        }

        // Outside portrait the position check is skipped and the face counts as centered.
        // Otherwise the box must lie inside the shape's bounding rectangle, not inside the curve
        // itself. The left bound is strokeWidth for both shapes, which for the circle is width / 2
        // - radius.
        val centered =
            !ImageUtils.isPortrait(context)
                    || (top >= ovalTop
                    && bottom <= ovalBottom
                    && left >= strokeWidth
                    && right <= ovalRight)

        // Compares face height to this view's height, so the box must be in this view's pixel
        // coordinates.
        val ratio = detectionBox.height() / height

        // Example: a circle on attempt 1 gives minRatio 0.65 - 0.05 = 0.60 and maxRatio 1.05, so a
        // ratio of 0.62 passes. On attempt 0 or 3, the same ratio is too small against 0.65.
        val minRatio = when (SdkSettings.cameraShape) {
            MyIdCameraShape.CIRCLE -> 0.65f
            MyIdCameraShape.ELLIPSE -> 0.60f
        } - if (attempts in 1..2) 0.05f else 0f
        val maxRatio = 1 + if (attempts in 1..2) 0.05f else 0f

        // Both limits are inclusive, so a ratio exactly equal to minRatio counts as too small.
        val tooSmall = ratio <= minRatio
        val tooLarge = ratio >= maxRatio

        onAction(centered, tooSmall, tooLarge)
    }

    fun setFaceIsSuccess(isSuccess: Boolean) {
        // Only a change of state passes, avoiding redundant redraws; failureShown holds the
        // inverse of the last success.
        if ((failureShown && !isSuccess) || (!failureShown && isSuccess)) {
            return
        }
        failureShown = !isSuccess
        faceColor = if (isSuccess) AppColors.accentGreen else AppColors.errorRed
        // postInvalidate is used rather than invalidate, so this may be called from a non-UI
        // thread.
        postInvalidate()
    }
}
