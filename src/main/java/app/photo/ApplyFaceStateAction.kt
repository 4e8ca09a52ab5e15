package app.photo

import app.ui.hide
import app.ui.show
import auth.Resource
import uz.myid.android.sdk.presentation.face.MyIdFaceDetection

/**
 * Hides the face layout and advice view and shows the loading view.
 */
internal class ApplyFaceStateAction(
    private val detection: MyIdFaceDetection
) : (Resource.Loading) -> Unit {

    /**
     * Swaps the face layout and advice for the loading view while a request is in progress.
     */
    override fun invoke(state: Resource.Loading) {
        detection.faceLayout.hide()
        detection.adviceView.hide()
        detection.loadingView.show()
    }
}
