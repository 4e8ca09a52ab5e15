package app.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri

/**
 * Opens the dialer with the number filled in, after trimming it and removing spaces. ACTION_DIAL
 * only shows the number, so the user still places the call and no call permission is needed.
 */
class DialPhoneAction(private val number: String, private val activity: Activity) : () -> Unit {
    override fun invoke() {
        val intent = Intent(Intent.ACTION_DIAL)

        // Strips spaces and keeps the plus sign, so "+998 90 123" becomes "+99890123".
        val formattedNumber = number.trim().replace(" ", "")

        intent.data = Uri.parse("tel:$formattedNumber")

        activity.startActivity(intent)
    }
}
