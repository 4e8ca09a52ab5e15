/*
 * Writes the byte array to a private app file named fileName, replacing any earlier content.
 */
package capture

import android.content.Context

internal class SaveBytesAction(
    private val context: Context,
    private val fileName: String,
    private val data: ByteArray
) : () -> Unit {

    override operator fun invoke() {
        context.openFileOutput(fileName, Context.MODE_PRIVATE).use { stream ->
            stream.write(data)
        }
    }
}
