package app.ui

import android.graphics.BitmapFactory
import android.util.Base64
import android.widget.ImageView

/**
 * Decodes the base64 text to bytes, then to a bitmap, and shows it in the image view. Text that is
 * not valid base64 makes Base64.decode throw IllegalArgumentException.
 */
class LoadImageAction(private val encodedImage: String, private val imageView: ImageView) :
    () -> Unit {
    override fun invoke() {
        val imageBytes = Base64.decode(encodedImage, Base64.DEFAULT)
        val imageBitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)
        imageView.setImageBitmap(imageBitmap)
    }
}
