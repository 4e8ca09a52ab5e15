/*
 * Turns Ktor HTTP responses and thrown errors into Resource values emitted on a flow, with
 * user-facing text picked by the SDK locale. handleResponse sorts 3xx, 4xx and 5xx responses into
 * an ErrorResult for the caller's block, while ifSuccessful runs its block only for 2xx.
 * handleResult then treats a 307 as a success carrying the body, and every other error as a
 * Failure. Each success or failure emitted here is followed by ResourceLoading. Error responses
 * are also reported through CaptureExceptionAction, except for 307 and 429, and only when a client
 * id is set.
 */
package auth

import app.ui.runSafely
import app.ui.isJsonValid
import error.CaptureExceptionAction
import error.MyIdErrors
import io.ktor.client.HttpClient
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.client.statement.request
import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlinx.coroutines.flow.FlowCollector
import network.ErrorResult
import network.HttpResponseData
import org.json.JSONObject
import settings.SdkSettings
import uz.myid.android.sdk.capture.MyIdBuildMode
import uz.myid.android.sdk.capture.MyIdException

class AuthRepository(val client: HttpClient) {

    // The build mode picks the API; the JVM property myid.api.url points runs and tests at the
    // stand-in server.
    val baseUrl: String
        get() = System.getProperty("myid.api.url") ?: when (SdkSettings.buildMode) {
            MyIdBuildMode.PRODUCTION -> "https://api-primary.example/api/v1"
            MyIdBuildMode.DEBUG -> "https://api-secondary.example/api/v1"
        }

    // Passes 3xx, 4xx and 5xx responses to the block as an ErrorResult and logs them afterwards.
    suspend fun HttpResponse.handleResponse(block: suspend (ErrorResult) -> Unit): HttpResponse {
        // Only 4xx bodies are parsed locally by errorText; 3xx and 5xx bodies go to
        // MyIdErrors.createException. Any other status is returned untouched and the block is
        // never called.
        return when (this.status.value) {
            in 400..499 -> {
                val textBody = bodyAsText()
                val exception = buildException(textBody)
                val errorResult = ErrorResult(exception, this)
                // The block is awaited before reporting, so the caller handles the error before
                // logErrorResponse reads the body.
                block.invoke(errorResult)
                logErrorResponse()
                this
            }

            in 300..399, in 500..599 -> {
                val textBody = bodyAsText()
                val exception = MyIdErrors.createException(textBody)
                val errorResult = ErrorResult(exception, this)
                block.invoke(errorResult)
                logErrorResponse()
                this
            }

            else -> {
                this
            }
        }
    }

    suspend fun HttpResponse.ifSuccessful(block: suspend HttpResponse.() -> Unit): HttpResponse {
        // A 204 runs the block, but a 307 or a 404 does not, and the same response is returned
        // either way for chaining.
        if (this.status.value in 200..299) block(this)
        return this
    }

    suspend fun <T> FlowCollector<Resource<T>>.emitSuccess(data: T, response: HttpResponse) {
        // After the success value the collector is left with ResourceLoading as its latest value.
        emit(Resource.ResourceSuccess(HttpResponseData(data, response.headers, response.status.value))).also {
            emit(Resource.ResourceLoading)
        }
    }

    suspend fun <T> FlowCollector<Resource<T>>.emitException(exception: MyIdException) {
        emit(Resource.Failure(exception)).also {
            emit(Resource.ResourceLoading)
        }
    }

    suspend fun FlowCollector<Resource<String>>.handleResult(result: ErrorResult) {
        // A 307 is not a failure here: the body text is treated as the redirect URL and emitted as
        // a success along with the response headers and status.
        if (result.response.status.value == 307) {
            val redirectUrl = result.response.bodyAsText()
            emitSuccess(redirectUrl, result.response)
        } else {
            emitException(result.exception)
        }
    }


    suspend fun FlowCollector<Resource<Any?>>.emitError(functionName: String, e: Throwable) {

        val handler = "AuthRepository.${functionName}.catch()"
        // All IOException types get the connection message. Anything else is reported with a tag
        // such as "AuthRepository.<functionName>.catch()" before the generic message is used.
        val errors = when (e) {
            is SocketTimeoutException,
            is ConnectException,
            is UnknownHostException,
            is IOException -> {
                localized(
                    "Connection error. Please try again later",
                    "Просим проверить интернет соединение и повторить снова",
                    "Internet aloqangizni tekshiring va qaytadan urinib ko'ring"
                ) to 103
            }

            else -> {
                runSafely(
                    CaptureExceptionAction(
                        handler, e
                    )
                )
                localized(
                    "Acme internal error. Call the number 00 1234567",
                    "Внутренняя ошибка. Обратитесь по номеру 00 1234567",
                    "Acme ichki xatolik. 00 1234567 raqam orqali bog'laning",
                ) to 103
            }
        }
        // The pair's first value is the localized text and its second is the error code.
        val exception = MyIdException(errors.first, errors.second)
        emit(Resource.Failure(exception)).also {
            emit(Resource.ResourceLoading)
        }
    }

    suspend fun HttpResponse.logErrorResponse() {
        try {
            // Redirects, rate-limit responses and calls made before a client id is set are never
            // reported.
            if (status.value == 307) return
            if (status.value == 429) return
            if (SdkSettings.clientId.isEmpty()) return
            val statusCode = this.status.value
            val statusDescription = this.status.description
            // Only the path after the API base is reported
            val requestUrl = this.request.url.toString()
                .replace("https://api-primary.example/api/v1", "")
                .replace("https://api-secondary.example/api/v1", "")
            val body = this.bodyAsText()
            // For example, this gives "401 Unauthorized /auth/token", or "401 /auth/token" when
            // the description is empty.
            val status = "$statusCode${if (statusDescription.isEmpty()) "" else " $statusDescription"} $requestUrl"
            runSafely(
                CaptureExceptionAction(
                    "Url",
                    "$status\nResponse: $body"
                )
            )
        } catch (e: Throwable) {
            // Failures in reporting are printed and swallowed, so they never escape from
            // handleResponse.
            e.printStackTrace()
        }
    }

    private fun buildException(textBody: String?): MyIdException {
        return MyIdException(errorText(textBody), 103)
    }

    private fun errorText(textBody: String?): String {
        if (textBody.isNullOrEmpty()) return invalidRequestText()
        return try {
            // A body that is not JSON is shown to the user word for word.
            if (!isJsonValid(textBody)) return textBody
            val json = JSONObject(textBody)
            val details = json.optJSONArray("detail")
            val error = json.optString("error", "")
            val errorMessages = mutableListOf<String>()
            details?.let {
                for (i in 0..it.length()) {
                    val detail = it.optJSONObject(i)
                    errorMessages.add(detail?.optString("msg", "") ?: "")
                }
            }
            // The "error" field wins over the details, and only the first detail's msg is used.
            // For example, {"detail":[{"msg":"field required"}]} gives "field required"; if that
            // first msg is empty, the generic text is used even when later ones are not.
            error.takeIf { it.isNotEmpty() } ?: errorMessages.firstOrNull()?.takeIf { it.isNotEmpty() }
            ?: invalidRequestText()
        } catch (e: Throwable) {
            // Any parse failure falls back to the generic invalid-request text.
            return invalidRequestText()
        }
    }

    private fun invalidRequestText() = localized(
        "Invalid request. Call the number 00 1234567",
        "В запросе не переданы необходимые параметры. Обратитесь по номер 00 1234567",
        "Barcha kerakli parametrlar so'rovda yuborilmadi. 00 1234567 raqam orqali bog'laning",
    )

    /**
     * Any language other than "en" or "ru", including an empty one, gets the Uzbek text.
     */
    private fun localized(en: String, ru: String, uz: String): String =
        when (SdkSettings.locale.language) {
            "en" -> en
            "ru" -> ru
            else -> uz
        }
}
