package image.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import java.io.File

object ImageUtils {
    /**
     * The largest power of two that keeps both sides at or above the request, so a sampled decode is
     * never smaller than asked; 1 when the image is already that small.
     */
    fun calculateInSampleSize(options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int): Int {
        var sampleSize = 1
        // For example, 4000x3000 with a request of 1000x750: 2000≥1000 gives 2, then 1000≥1000
        // gives 4, then 500<1000 stops. At 4 the decode is 1000x750.
        while (options.outWidth / 2 / sampleSize >= reqWidth && options.outHeight / 2 / sampleSize >= reqHeight) {
            sampleSize *= 2
        }
        return sampleSize
    }

    fun boundedSampleSize(file: File, maxWidth: Int, maxHeight: Int): Int =
        calculateInSampleSize(decodeBounds(file), maxWidth, maxHeight)

    /** Doubles [sampleSize] until the decoded ARGB pixels take at most a quarter of the heap. */
    fun adjustSampleSize(file: File, sampleSize: Int): Int {
        val bounds = decodeBounds(file)
        var adjusted = sampleSize
        // Four bytes per ARGB_8888 pixel, computed in Long so large images cannot overflow Int.
        // For example, 4000x3000 needs 48 MB; on a 128 MB heap the limit is 32 MB, so 2 gives 12
        // MB.
        while (4L * (bounds.outWidth / adjusted) * (bounds.outHeight / adjusted) > Runtime.getRuntime().maxMemory() / 4) {
            adjusted *= 2
        }
        return adjusted
    }

    /** Decodes [imageFile] sampled by [sampleSize], turns it by [rotation] degrees and writes it back over itself. */
    fun rewrite(
        imageFile: File,
        rotation: Int = 0,
        quality: Int = 100,
        outFormat: Bitmap.CompressFormat = detectFormat(imageFile),
        sampleSize: Int = 1,
    ): File {
        val options = BitmapFactory.Options().apply { inSampleSize = sampleSize }
        val decoded = BitmapFactory.decodeFile(imageFile.absolutePath, options)
        val matrix = Matrix().apply { postRotate(rotation.toFloat()) }
        // Filtering smooths the turn. With rotation 0 the matrix is the identity.
        val bitmap = Bitmap.createBitmap(decoded, 0, 0, decoded.width, decoded.height, matrix, true)
        // The written file carries no EXIF, so the rotation is applied exactly once.
        imageFile.outputStream().use { bitmap.compress(outFormat, quality, it) }
        return imageFile
    }

    /** The clockwise turn in degrees that the EXIF orientation asks for. */
    fun readRotation(file: File): Int =
        when (ExifInterface(file.absolutePath).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0)) {
            ExifInterface.ORIENTATION_ROTATE_90 -> 90
            ExifInterface.ORIENTATION_ROTATE_180 -> 180
            ExifInterface.ORIENTATION_ROTATE_270 -> 270
            else -> 0
        }

    /** The format of the file's bytes, whatever its name says. */
    @Suppress("DEPRECATION") // WEBP_LOSSY needs API 30
    fun detectFormat(file: File): Bitmap.CompressFormat {
        // ISO-8859-1 maps each byte to one char, so offsets match the bytes. A file shorter than
        // 12 bytes leaves zeros, and anything unrecognised counts as JPEG.
        val header = ByteArray(12).also { bytes -> file.inputStream().use { it.read(bytes) } }
            .toString(Charsets.ISO_8859_1)
        return when {
            header.startsWith("\u0089PNG") -> Bitmap.CompressFormat.PNG
            header.startsWith("RIFF") && header.endsWith("WEBP") -> Bitmap.CompressFormat.WEBP
            else -> Bitmap.CompressFormat.JPEG
        }
    }

    private fun decodeBounds(file: File) = BitmapFactory.Options().apply {
        // Only outWidth and outHeight are filled in. No pixels are allocated.
        inJustDecodeBounds = true
        BitmapFactory.decodeFile(file.absolutePath, this)
    }
}
