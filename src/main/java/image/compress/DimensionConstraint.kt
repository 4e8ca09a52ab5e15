/*
 * Compression constraint that bounds an image's pixel size: it checks the size by decoding only
 * the bounds, and when the image is too large it rewrites the file downsampled, keeping its
 * rotation.
 */
package image.compress

import android.graphics.BitmapFactory
import image.util.ImageUtils
import java.io.File

class DimensionConstraint(
    private val maxWidth: Int,
    private val maxHeight: Int
) : CompressionConstraint {

    override fun isSatisfied(imageFile: File): Boolean {
        val opts = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(imageFile.absolutePath, opts)
        // A sample size of 1 or less means the image already fits maxWidth by maxHeight.
        return ImageUtils.calculateInSampleSize(opts, maxWidth, maxHeight) <= 1
    }

    override fun compress(imageFile: File): File {
        val rawSampleSize = ImageUtils.boundedSampleSize(imageFile, maxWidth, maxHeight)
        val sampleSize = ImageUtils.adjustSampleSize(imageFile, rawSampleSize)
        return ImageUtils.rewrite(
            imageFile = imageFile,
            rotation = ImageUtils.readRotation(imageFile),
            sampleSize = sampleSize
        )
    }

}
