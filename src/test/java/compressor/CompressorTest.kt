/*
 * Tests the image constraints on a 2000 by 1500 JPEG with a red circle, alone and chained in
 * encodeBitmap. Each constraint answers isSatisfied for a file and compress rewrites it; the chain
 * returns a new file and leaves the source bytes unchanged.
 */
package compressor

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.media.ExifInterface
import image.compress.DimensionConstraint
import image.compress.FileSizeConstraint
import image.compress.FormatConstraint
import image.compress.OneShotConstraint
import image.util.ImageUtils
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CompressorTest {
    private val context = RuntimeEnvironment.getApplication()

    // Robolectric's default LEGACY graphics keep real sizes and turns but ignore drawing and JPEG
    // quality, so the tests judge sizes, formats and counts, not pixels or bytes saved.
    private fun photo(): File {
        val bitmap = Bitmap.createBitmap(2000, 1500, Bitmap.Config.ARGB_8888)
        Canvas(bitmap).drawCircle(600f, 700f, 400f, Paint().apply { color = Color.RED })
        return File(context.filesDir, "photo.jpg").apply { outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 95, it) } }
    }

    /**
     * Reads only the header bounds, so sizes are checked without decoding pixels.
     */
    private fun size(file: File) = BitmapFactory.Options().apply {
        inJustDecodeBounds = true
        BitmapFactory.decodeFile(file.absolutePath, this)
    }.let { it.outWidth to it.outHeight }

    @Test
    fun `the capture constraints shrink a photo into a PNG within the limit, keeping the source`() {
        val source = photo()
        val sourceBytes = source.readBytes()
        // The constraints are added with unary plus inside the builder block, in this order.
        val out = encodeBitmap({
            +DimensionConstraint(480, 640)
            +OneShotConstraint(100)
            +FormatConstraint(Bitmap.CompressFormat.PNG)
            +FileSizeConstraint(1024L * 1024, 10, 10)
        }, context, source)
        // The photo comes out halved to 1000 by 750 rather than fitted exactly to 480 by 640, as a
        // PNG and within 1 MiB.
        assertEquals(1000 to 750, size(out))
        assertEquals(Bitmap.CompressFormat.PNG, ImageUtils.detectFormat(out))
        assertTrue(out.length() <= 1024L * 1024)
        // Comparing the source bytes before and after shows the chain works on a copy.
        assertTrue(sourceBytes.contentEquals(source.readBytes()))
    }

    @Test
    fun `the dimension constraint scales down and applies the EXIF turn`() {
        val file = photo()
        ExifInterface(file.absolutePath).apply {
            // A 90 degree EXIF turn makes the stored 2000 by 1500 image upright at 1500 by 2000,
            // so the halved result is 750 by 1000.
            setAttribute(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_ROTATE_90.toString())
            saveAttributes()
        }
        val constraint = DimensionConstraint(480, 640)
        assertFalse(constraint.isSatisfied(file))
        assertEquals(750 to 1000, size(constraint.compress(file)))
        // The same file now passes, so compress rewrote it in place.
        assertTrue(constraint.isSatisfied(file))
    }

    @Test
    fun `the file size constraint gives up after maxAttempts`() {
        val file = photo()
        // No quality step can reach one byte; after the second compress the constraint counts as
        // satisfied because its two attempts are used up.
        val constraint = FileSizeConstraint(maxBytes = 1, step = 10, maxAttempts = 2)
        constraint.compress(file)
        assertFalse(constraint.isSatisfied(file))
        constraint.compress(file)
        assertTrue(constraint.isSatisfied(file))
    }

    @Test
    fun `the format constraint converts a JPEG to PNG`() {
        val file = photo()
        val constraint = FormatConstraint(Bitmap.CompressFormat.PNG)
        assertFalse(constraint.isSatisfied(file))
        constraint.compress(file)
        assertEquals(Bitmap.CompressFormat.PNG, ImageUtils.detectFormat(file))
        // Converting the format keeps the pixel size.
        assertEquals(2000 to 1500, size(file))
    }
}
