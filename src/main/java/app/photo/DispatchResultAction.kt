package app.photo

import auth.Resource
import model.ResponseData
import uz.myid.android.sdk.presentation.face.MyIdFaceDetection

/**
 * Finishes the detection with the body of a successful result.
 */
internal class DispatchResultAction(
    private val detection: MyIdFaceDetection
) : (Resource.ResourceSuccess) -> Unit {

    /**
     * The body is cast as nullable, so a missing body finishes the detection with null.
     */
    override fun invoke(result: Resource.ResourceSuccess) {
        val responseData = result.data.body as ResponseData?
        detection.handleSuccess(responseData)
    }
}
