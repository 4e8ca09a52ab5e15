/*
 * Turns a camera frame into an upright Bitmap, turns a Bitmap back into encoded bytes, and picks a
 * preview Size from the screen orientation. imageToBitmap reads only the first plane and decodes
 * it with BitmapFactory, so the frame must already hold encoded image data. Any failure during
 * decoding or rotation gives null instead of throwing.
 */
package capture

import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.Image
import android.content.Context
import android.util.Size
import androidx.camera.core.ImageProxy
import java.io.ByteArrayOutputStream
import permission.PermissionConstants

object ImageUtils {
    fun isPortrait(context: Context): Boolean =
        context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT

    fun previewSizeFor(context: Context): Size =
        if (isPortrait(context)) PermissionConstants.portraitSize else PermissionConstants.landscapeSize

    fun imageToBitmap(image: Image, imageProxy: ImageProxy): Bitmap? = runCatching {
        val buffer = image.planes[0].buffer
        // Moves the buffer back to position 0, so the whole frame is read even if something
        // consumed the buffer earlier.
        buffer.rewind()
        // Sized from capacity, so the array covers the whole buffer and not only the bytes left
        // after the current position.
        val array = ByteArray(buffer.capacity())
        buffer.get(array)
        val bitmap = runCatching {
            BitmapFactory.decodeByteArray(array, 0, array.size)
        }.getOrNull()
        val bitmapRotated = runCatching {
            bitmap?.let {
                // A frame with rotationDegrees 90 on a 640x480 bitmap comes out 480x640. If
                // createBitmap returns the source object itself, the check below keeps that bitmap
                // from being recycled.
                Bitmap.createBitmap(
                    it,
                    0,
                    0,
                    it.width,
                    it.height,
                    Matrix().apply { postRotate(imageProxy.imageInfo.rotationDegrees.toFloat()) },
                    true
                ).also { rotated ->
                    if (rotated != it) it.recycle()
                }
            }
        }.getOrNull()

        bitmapRotated
    }.getOrNull()

    /**
     * With the PNG default, the lossless encoder ignores quality.
     */
    fun compressBitmap(
        bitmap: Bitmap,
        format: Bitmap.CompressFormat = Bitmap.CompressFormat.PNG,
        quality: Int = 100
    ): ByteArray =
        ByteArrayOutputStream().use { stream ->
            bitmap.compress(format, quality, stream)
            stream.toByteArray()
        }
}
