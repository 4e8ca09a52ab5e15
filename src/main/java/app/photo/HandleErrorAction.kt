package app.photo

import auth.Resource
import uz.myid.android.sdk.presentation.face.MyIdFaceDetection

/**
 * Shows the error of a failed result.
 */

internal class HandleErrorAction(
    private val detection: MyIdFaceDetection
) : (Resource.Failure) -> Unit {

    /**
     * Passes the failure's exception straight to the capture error display.
     */
    override fun invoke(result: Resource.Failure) {
        detection.handleFailure(result.exception)
    }
}
