package image.compress

import android.graphics.Bitmap
import image.util.ImageUtils
import java.io.File

/**
 * Transcodes the image to the requested [Bitmap.CompressFormat] when the
 * source bytes don't already match.
 */
class FormatConstraint(
    private val format: Bitmap.CompressFormat,
) : CompressionConstraint {

    override fun isSatisfied(imageFile: File): Boolean {
        // Satisfied only when the format detected from the file's bytes equals the target format.
        return format == ImageUtils.detectFormat(imageFile)
    }

    override fun compress(imageFile: File): File {
        // The orientation is read first and passed to rewrite so the transcoded image keeps its
        // rotation.
        val exifOrientation = ImageUtils.readRotation(imageFile)
        return ImageUtils.rewrite(
            imageFile = imageFile,
            rotation = exifOrientation,
            outFormat = format,
        )
    }
}
