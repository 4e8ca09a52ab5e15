/*
 * Holds the camera permission to request and 480 by 640 frame sizes in both orientations.
 */
package permission

import android.Manifest
import android.util.Size

object PermissionConstants {
    val CAMERA_PERMISSIONS = arrayOf(Manifest.permission.CAMERA)
    val portraitSize = Size(480, 640)
    val landscapeSize = Size(640, 480)
}
