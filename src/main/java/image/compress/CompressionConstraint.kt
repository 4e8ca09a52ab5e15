package image.compress

import java.io.File

/** One rule of the compressor: [compress] is applied until [isSatisfied] holds. */
interface CompressionConstraint {
    fun isSatisfied(imageFile: File): Boolean

    /**
     * May return the same file or a new one. The result is checked again.
     */
    fun compress(imageFile: File): File
}
