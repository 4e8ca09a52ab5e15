/*
 * Compresses the face bitmap on the IO dispatcher, stores it in photoPath as a base64 PNG data URI
 * and sets the sending-photo message.
 */
package app.photo

import android.graphics.Bitmap
import android.util.Base64
import androidx.lifecycle.viewModelScope
import capture.ImageUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import uz.myid.android.sdk.R

suspend fun VerificationViewModel.sendFacePhoto(bitmap: Bitmap?) {
    withContext(Dispatchers.IO) {
        val bitmapBytes = bitmap?.let { ImageUtils.compressBitmap(it) }
        photoPath = "data:image/png;base64,${Base64.encodeToString(bitmapBytes, Base64.DEFAULT)}"
        messageId.value = R.string.myid_msg_sending_photo
        // Launched in viewModelScope, not awaited, so sendFacePhoto can return before
        // FetchOauthLambda finishes.
        viewModelScope.launch { FetchOauthLambda(this@sendFacePhoto)() }
    }
}
