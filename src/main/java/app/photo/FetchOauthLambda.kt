/*
 * Requests an OAuth id for the configured client on the IO dispatcher and, on success, stores the
 * oauth2_id query parameter of the response's location header in the view model before starting
 * the job submission. Request failures and errors caught by OauthErrorHandler both end in the view
 * model's error state.
 */
package app.photo

import android.net.Uri
import auth.OauthErrorHandler
import auth.OauthRequestFlowBlock
import auth.Resource
import auth.onFailure
import auth.onSuccess
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import settings.SdkSettings
import uz.myid.android.sdk.capture.MyIdException

internal class FetchOauthLambda(
    private val viewModel: VerificationViewModel,
) {

    suspend operator fun invoke() {
        flow(OauthRequestFlowBlock(viewModel.repository, SdkSettings.clientId))
            .catch(OauthErrorHandler(viewModel.repository))
            .flowOn(Dispatchers.IO)
            .collectLatest {
                it.onSuccess {
                    val headers = data.headers
                    try {
                        viewModel.oauthId =
                            Uri.parse(headers["location"]).getQueryParameter("oauth2_id") ?: ""

                        // Runs only after oauthId is set, because submitJob copies oauthId into
                        // the JobRequest when it is called.
                        viewModel.submitJob()
                    } catch (e: Throwable) {
                        viewModel.resultState.value =
                            Resource.Failure(MyIdException(internalErrorMessage(), 103))
                    }
                }.onFailure {
                    viewModel.reportError(exception)
                }
            }
    }
}
