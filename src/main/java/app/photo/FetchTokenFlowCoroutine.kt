/*
 * Requests an access token for the given token id and turns the reply into the view model's next
 * step. The request runs on the IO dispatcher, its errors are caught by the repository's handler,
 * and each result is collected on the caller's context. A 202 reply triggers a job status load, a
 * reply with an access token starts the status fetch with an authorization header, and any other
 * success is reported as an error. A failure reports its exception.
 */
package app.photo

import androidx.lifecycle.viewModelScope
import auth.TokenRequestErrorHandler
import auth.TokenRequestFlow
import auth.onFailure
import auth.onSuccess
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch
import settings.SdkSettings
import uz.myid.android.sdk.R
import uz.myid.android.sdk.capture.MyIdException
import uz.myid.android.sdk.data.response.AccessTokenResponse

/**
 * Requests the access token, waiting a second first unless skipDelay is set, and handles the result.
 */
internal class FetchTokenFlowCoroutine(
    private val skipDelay: Boolean,
    private val viewModel: VerificationViewModel,
    private val token: String
) {

    suspend fun run() {
        if (!skipDelay) delay(1000)
        flow(TokenRequestFlow(viewModel.repository, tokenId = token))
            .catch(TokenRequestErrorHandler(viewModel.repository))
            .flowOn(Dispatchers.IO)
            .collectLatest { result ->
                result.onSuccess { resource ->
                    val response = resource.data.body as AccessTokenResponse?
                    var tokenType = response?.tokenType ?: ""
                    // An absent or empty token type falls back to Bearer, so a body whose only
                    // token field is accessToken "abc" yields the header "Bearer abc".
                    if (tokenType.isEmpty()) tokenType = "Bearer"
                    val accessToken = response?.accessToken
                    // The 202 check comes before the token check, so a 202 reply loads job status
                    // even when it carries an access token.
                    if (resource.data.code == 202)
                        viewModel.loadJobStatus(token, false)
                    else if (accessToken.isNullOrEmpty().not()) {
                        val authorization = "${tokenType} ${accessToken}"
                        viewModel.messageId.value = R.string.myid_msg_loading
                        // The status fetch runs as its own job in the view model scope, so the
                        // collector returns without waiting for it.
                        viewModel.viewModelScope.launch { FetchStatusLambda(viewModel, authorization, response?.comparison)() }
                    } else {
                        val resultCode = response?.resultCode
                        (response?.resultNote ?: when (SdkSettings.locale.language) {
                            "en" -> "Invalid request. Call the number 00 0000000"
                            "ru" -> "\u0412 \u0437\u0430\u043f\u0440\u043e\u0441\u0435 \u043d\u0435 \u043f\u0435\u0440\u0435\u0434\u0430\u043d\u044b \u043d\u0435\u043e\u0431\u0445\u043e\u0434\u0438\u043c\u044b\u0435 \u043f\u0430\u0440\u0430\u043c\u0435\u0442\u0440\u044b. \u041e\u0431\u0440\u0430\u0442\u0438\u0442\u0435\u0441\u044c \u043f\u043e \u043d\u043e\u043c\u0435\u0440 00 0000000"
                            else -> "Barcha kerakli parametrlar so'rovda yuborilmadi. 00 0000000 raqam orqali bog'laning"
                        }).let {
                            // The server's result note is preferred over the locale text, and 103
                            // is the code used when the reply gives none.
                            viewModel.reportError(MyIdException(it, resultCode ?: 103))
                        }
                    }
                }.onFailure {
                    viewModel.reportError(it.exception)
                }
            }
    }
}
