package compressor

import android.content.Context
import image.compress.CompressionConstraints
import java.io.File

/**
 * Runs the constraints of [block] in order on a copy of [file] in the cache dir, so the source is
 * never changed; each one compresses until it is satisfied. Returns the compressed copy.
 */
fun encodeBitmap(block: CompressionConstraints.() -> Unit, context: Context, file: File): File {
    // Copies share one cache folder by name, so a later call for a file with the same name
    // overwrites this copy.
    var result = file.copyTo(File(context.cacheDir, "compressor/${file.name}"), overwrite = true)
    for (constraint in CompressionConstraints().apply(block).constraints) {
        // Rounds are not limited, so each constraint must eventually be satisfied by compressing.
        while (!constraint.isSatisfied(result)) result = constraint.compress(result)
    }
    return result
}
