/*
 * Holds the identity data, photo path and oauth id for one verification, builds a job request from
 * them and drives the request chain. It exposes progress as a string resource id and the outcome
 * as a Resource state. submitJob posts the job on the IO dispatcher and hands the returned job id
 * to loadJobStatus, which starts FetchTokenFlowCoroutine. FetchOauthLambda and FetchStatusLambda
 * write into the same oauthId and resultState. The fields must be set before submitJob, because it
 * copies them into the request at call time.
 */
package app.photo

import android.os.Build
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.input.BanCountdown
import app.ui.emptyToNull
import auth.AuthRepository
import auth.JobRequestErrorHandler
import auth.JobRequestFlowBlock
import auth.Resource
import auth.onFailure
import auth.onSuccess
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch
import model.ResponseData
import settings.SdkSettings
import uz.myid.android.sdk.R
import uz.myid.android.sdk.capture.MyIdException
import uz.myid.android.sdk.data.request.JobRequest
import uz.myid.android.sdk.data.response.JobResponse

/**
 * ViewModel that manages UI-related data and uses [repository] to get it.
 */
class VerificationViewModel(val repository: AuthRepository) : ViewModel() {

    /**
     * Starts as loading; a successful status fetch or any failure replaces it, and collectors see
     * only the latest value.
     */
    internal val resultState = MutableStateFlow<Resource<ResponseData>>(Resource.ResourceLoading)
    val result = resultState.asStateFlow()

    internal val messageId = MutableStateFlow(R.string.myid_msg_sending_photo)
    val message = messageId.asStateFlow()

    internal val banCountdown = BanCountdown(viewModelScope)
    val banStatus = banCountdown.banStatus()

    var pinfl: String? = null
    var passportData: String? = null
    var dateOfBirth = ""
    var sdkHash: String? = null
    var photoPath = ""
    var deviceId: String? = null
    var oauthId = ""

    internal fun submitJob() {
        messageId.value = R.string.myid_msg_sending_photo
        val photo = JobRequest.PhotoFromCamera(photoPath)
        // A null deviceId is sent as an empty string, and a missing model or manufacturer becomes
        // Unknown.
        val device = JobRequest.Device(
            deviceId ?: "", JobRequest.Device.DeviceInfo(
                Build.MODEL ?: "Unknown", false, Build.MANUFACTURER ?: "Unknown", "2.1.5_3"
            ), "Android"
        )
        val request = JobRequest(
            pinfl,
            passportData,
            dateOfBirth,
            sdkHash,
            photo,
            device,
            SdkSettings.threshold,
            oauthId,
            emptyToNull(SdkSettings.externalId),
            SdkSettings.isResident(),
        )

        viewModelScope.launch {
            flow(JobRequestFlowBlock(repository, request))
                .catch(JobRequestErrorHandler(repository))
                .flowOn(Dispatchers.IO)
                .collectLatest { response ->
                    response
                        .onSuccess {
                            // A missing body or jobId gives an empty token, which is still passed
                            // to loadJobStatus.
                            val token = (data.body as JobResponse?)?.jobId ?: ""
                            loadJobStatus(token, true)
                        }
                        .onFailure {
                            reportError(exception)
                        }
                }
        }
    }

    internal fun reportError(error: MyIdException) {
        resultState.value = Resource.Failure(error)
    }

    /**
     * The initial flag is passed to FetchTokenFlowCoroutine as skipDelay, so the first status
     * check goes out at once and later ones wait a second.
     */
    internal fun loadJobStatus(token: String, initial: Boolean) {
        messageId.value = R.string.myid_msg_loading
        // Each call launches a new coroutine, so repeated calls can run status checks side by
        // side.
        viewModelScope.launch {
            FetchTokenFlowCoroutine(initial, this@VerificationViewModel, token).run()
        }
    }

    internal companion object {
        /**
         * Shared by all instances and not changed anywhere in this class.
         */
        var instanceCount = 0
    }
}
