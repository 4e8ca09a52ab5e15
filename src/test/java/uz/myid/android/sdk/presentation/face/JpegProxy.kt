/*
 * A test ImageProxy that fakes a CameraX capture: a fixed 64 by 48 frame whose rotation comes from
 * the constructor. Its JPEG bytes sit only in the wrapped Image, not in the proxy's own planes,
 * which are empty.
 */
package uz.myid.android.sdk.presentation.face

import android.graphics.ImageFormat
import android.graphics.Rect
import android.media.Image
import androidx.camera.core.ImageInfo
import androidx.camera.core.ImageProxy
import androidx.camera.core.impl.TagBundle
import androidx.camera.core.impl.utils.ExifData
import java.nio.ByteBuffer

/** A captured frame: its image's one plane holds encoded JPEG bytes, as CameraX hands them over. */
internal class JpegProxy(private val jpeg: ByteArray, private val rotation: Int) : ImageProxy {
    private val image = object : Image() {
        override fun getFormat() = ImageFormat.JPEG
        override fun getWidth() = 64
        override fun getHeight() = 48
        override fun getTimestamp() = 0L
        override fun getTransform() = 0
        override fun getScalingMode() = 0
        override fun getPlanes() = arrayOf<Plane>(object : Plane() {
            override fun getRowStride() = 0
            override fun getPixelStride() = 0
            // wrap makes a new buffer at position 0 over the same array on each call, without
            // copying the array.
            override fun getBuffer(): ByteBuffer = ByteBuffer.wrap(jpeg)
        })
        override fun close() = Unit
    }
    /**
     * close does nothing, so the same frame stays usable after it is closed.
     */
    override fun close() = Unit
    override fun getCropRect() = Rect(0, 0, 64, 48)
    override fun setCropRect(rect: Rect?) = Unit
    override fun getFormat() = ImageFormat.JPEG
    override fun getHeight() = 48
    override fun getWidth() = 64
    /**
     * This array is empty, so the bytes can be read only through getImage().
     */
    override fun getPlanes() = emptyArray<ImageProxy.PlaneProxy>()
    override fun getImage() = image
    override fun getImageInfo() = object : ImageInfo {
        override fun getTagBundle(): TagBundle = TagBundle.emptyBundle()
        override fun getTimestamp() = 0L
        override fun getRotationDegrees() = rotation
        override fun populateExifData(exifBuilder: ExifData.Builder) = Unit
    }
}
