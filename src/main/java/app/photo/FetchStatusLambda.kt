/*
 * Exchanges the stored oauthId and the given authorization for a result code. The request runs on
 * the IO dispatcher, and on success the code query parameter of the location header becomes, with
 * confidence, the final ResourceSuccess in the view model's resultState. Failures go through
 * reportError. Any exception while building the result becomes a failure with code 103, carrying
 * an internal error message chosen by the language of the SDK locale.
 */
package app.photo

import android.net.Uri
import auth.RequestErrorHandler
import auth.AuthorizationRequestFlowBlock
import auth.Resource
import auth.onFailure
import auth.onSuccess
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import model.ResponseData
import network.HttpResponseData
import settings.SdkSettings
import uz.myid.android.sdk.capture.MyIdException

internal class FetchStatusLambda(
    private val viewModel: VerificationViewModel,
    private val authorization: String,
    private val confidence: Double?,
) {

    suspend operator fun invoke() {
        flow(AuthorizationRequestFlowBlock(viewModel.repository, viewModel.oauthId, authorization))
            .catch(RequestErrorHandler(viewModel.repository))
            .flowOn(Dispatchers.IO)
            .collectLatest { res ->
                res.onSuccess {
                    try {
                        // A location without a code leaves the code empty; a missing location
                        // header makes Uri.parse throw, ending in the internal error below.
                        val location = data.headers["location"]
                        val code = Uri.parse(location).getQueryParameter("code") ?: ""
                        // The new data shadows the response's data in this block, so data.headers
                        // and data.code on the right still read the HTTP response; a null
                        // confidence is passed through unchanged.
                        val data = HttpResponseData(ResponseData(code, confidence), data.headers, data.code)
                        viewModel.resultState.value = Resource.ResourceSuccess(data)
                    } catch (e: Throwable){
                        // Sets the failure directly rather than through reportError, always with
                        // the fixed code 103.
                        viewModel.resultState.value =
                            Resource.Failure(MyIdException(internalErrorMessage(), 103))
                    }
                }.onFailure {
                    viewModel.reportError(exception)
                }
            }
    }
}

/** Internal error message in the SDK's current language. */
internal fun internalErrorMessage(): String = when (SdkSettings.locale.language) {
    "en" -> "Acme internal error. Call the number 00 0000000"
    "ru" -> "\u0412\u043d\u0443\u0442\u0440\u0435\u043d\u043d\u044f\u044f \u043e\u0448\u0438\u0431\u043a\u0430. \u041e\u0431\u0440\u0430\u0442\u0438\u0442\u0435\u0441\u044c \u043f\u043e \u043d\u043e\u043c\u0435\u0440\u0443 00 0000000"
    else -> "Acme ichki xatolik. 00 0000000 raqam orqali bog'laning"
}
