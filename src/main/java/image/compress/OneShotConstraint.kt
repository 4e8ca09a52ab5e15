/*
 * Constraint that counts as satisfied only after one compress call, which rewrites the image once
 * at the given quality and keeps its rotation; the flag is never reset.
 */
package image.compress

import image.util.ImageUtils
import java.io.File

class OneShotConstraint(
    private val quality: Int
) : CompressionConstraint {

    private var compressed = false

    override fun isSatisfied(imageFile: File): Boolean = compressed

    override fun compress(imageFile: File): File {
        val rotationDegrees = ImageUtils.readRotation(imageFile)
        val compressedFile = ImageUtils.rewrite(
            imageFile = imageFile,
            rotation = rotationDegrees,
            quality = quality
        )
        compressed = true
        return compressedFile
    }

}
