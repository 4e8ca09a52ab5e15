/*
 * Constraint that re-encodes an image at lower quality on each call until it fits maxBytes or
 * maxAttempts calls have been made; the counter is never reset.
 */
package image.compress

import image.util.ImageUtils
import java.io.File

class FileSizeConstraint(
    private val maxBytes: Long,
    private val step: Int,
    private val maxAttempts: Int
) : CompressionConstraint {

    private var attempts = 0

    override fun isSatisfied(file: File): Boolean {
        return file.length() <= maxBytes || attempts >= maxAttempts
    }

    override fun compress(imageFile: File): File {
        attempts++
        val newQuality = (100 - attempts * step).coerceAtLeast(10)
        val rotationDegrees = ImageUtils.readRotation(imageFile)
        return ImageUtils.rewrite(
            imageFile = imageFile,
            rotation = rotationDegrees,
            quality = newQuality
        )
    }
}
