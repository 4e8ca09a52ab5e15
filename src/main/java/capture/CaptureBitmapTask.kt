package capture

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.camera.core.ImageProxy
import app.ui.runSafely
import compressor.encodeBitmap
import image.compress.DimensionConstraint
import image.compress.FileSizeConstraint
import image.compress.FormatConstraint
import image.compress.OneShotConstraint
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import settings.SdkSettings

internal class CaptureBitmapTask(
    private val imageProxy: ImageProxy,
    private val context: Context
) {
    // Saves the frame as a PNG file, then re-encodes it to fit the preview size.
    suspend fun capture(): Bitmap? = runCatching {
        // A missing frame image or a failed decode ends capture with null before anything is
        // written.
        val bitmap = imageProxy.image?.let { image ->
            ImageUtils.imageToBitmap(image, imageProxy)
        } ?: return@runCatching null

        val bytes = ImageUtils.compressBitmap(bitmap)
        val fileName = "IMG_${System.currentTimeMillis()}.png"
        runSafely(SaveBytesAction(context, fileName, bytes))
        SdkSettings.photoFileName = fileName
        // The file is reopened under the name just stored in SdkSettings.photoFileName, so it is the
        // same file SaveBytesAction wrote.
        val file = File(context.filesDir, SdkSettings.photoFileName)
        // Encoding runs on the IO dispatcher because it reads and writes files.
        val outFile = withContext(Dispatchers.IO) {
            encodeBitmap({
                +DimensionConstraint(ImageUtils.previewSizeFor(context).width, ImageUtils.previewSizeFor(context).height)
                +OneShotConstraint(100)
                +FormatConstraint(Bitmap.CompressFormat.PNG)
                +FileSizeConstraint(1024L * 1024, 10, 10)
            }, context, file)
        }
        // Any exception in these steps, including a failed decode here, makes capture return null.
        BitmapFactory.decodeFile(outFile.absolutePath)
    }.getOrNull()
}
