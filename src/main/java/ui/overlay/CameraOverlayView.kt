/*
 * Draws an opaque white mask with a transparent circle or ellipse cut out of it, picked by
 * SdkSettings.cameraShape, so whatever lies behind this view shows only through that window.
 * dispatchDraw works in an offscreen layer. It draws the children, covers the whole layer in
 * white, then draws the shape in CLEAR mode to punch the hole, and the layer is composited back at
 * restoreToCount. The shape bounds use the same formulas as FaceFrameView.
 */
package ui.overlay

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.AttributeSet
import android.widget.FrameLayout
import app.ui.dpToPx
import ui.widget.AppColors
import settings.SdkSettings
import uz.myid.android.sdk.capture.MyIdCameraShape

class CameraOverlayView constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    private val shapePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val clearMode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)

    private val radius: Float
        get() {
            // width / 2 is integer division. With width 1081 and a 24 px stroke, the radius is 540
            // - 24 = 516.
            return (width / 2) - strokeWidth
        }

    private val strokeWidth: Float
        get() {
            return context.dpToPx(8).toFloat()
        }

    private fun setShapeCircle(canvas: Canvas) {
        canvas.drawCircle(
            (width / 2).toFloat(),
            (height / 2).toFloat(),
            radius,
            shapePaint
        )
    }

    private fun setShapeEllipse(canvas: Canvas) {
        // The ellipse is inset by the stroke width on the left and right, and by twice that on the
        // top and bottom.
        val offset = 2 * strokeWidth
        canvas.drawOval(
            strokeWidth, offset,
            width - strokeWidth, height - offset,
            shapePaint
        )
    }

    override fun dispatchDraw(canvas: Canvas) {
        // CLEAR zeroes pixels only inside this offscreen layer, so the hole stays transparent when
        // the layer is composited.
        val count = canvas.saveLayer(0f, 0f, width.toFloat(), height.toFloat(), null)
        super.dispatchDraw(canvas)

        shapePaint.apply {
            isAntiAlias = true
            color = AppColors.white
            alpha = 255
        }
        // This rectangle also covers the children just drawn, and the cleared shape removes them
        // too.
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), shapePaint)
        shapePaint.style = Paint.Style.FILL
        shapePaint.xfermode = clearMode

        if (SdkSettings.cameraShape == MyIdCameraShape.ELLIPSE) {
            // Draw ellipse
            setShapeEllipse(canvas)
        } else {
            // Draw circle
            setShapeCircle(canvas)
        }

        canvas.restoreToCount(count)

        // Reset so the next frame's white rectangle paints normally instead of clearing the whole
        // layer.
        shapePaint.xfermode = null
    }
}
