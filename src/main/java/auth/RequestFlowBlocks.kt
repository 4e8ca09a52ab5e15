package auth

import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.contentType
import kotlinx.coroutines.flow.FlowCollector
import uz.myid.android.sdk.data.request.AccessTokenRequest
import uz.myid.android.sdk.data.request.JobRequest
import uz.myid.android.sdk.data.response.AccessTokenResponse
import uz.myid.android.sdk.data.response.JobResponse

/*
 * The four requests of a verification, each given to `flow(...)`. The oauth and authorization
 * calls answer 307: handleResult emits that as a success whose location header the caller reads.
 */

/** POST /oauth2/authorize: the 307's location carries the oauth2_id. */
class OauthRequestFlowBlock(
    private val repository: AuthRepository,
    private val clientId: String,
) : suspend (FlowCollector<Resource<Any?>>) -> Unit {
    /**
     * The body is read as text. The needed value is in the 307's location header.
     */
    override suspend fun invoke(collector: FlowCollector<Resource<Any?>>) {
        with(repository) {
            // client_id goes in the query string even on this POST, and an empty id is still sent.
            client.post("$baseUrl/oauth2/authorize") { parameter("client_id", clientId) }
                .handleResponse { collector.handleResult(it) }
                .ifSuccessful { collector.emitSuccess(bodyAsText(), this) }
        }
    }
}

/** POST /sdk/jobs: the job id, or the server's 4xx message as code 103. */
class JobRequestFlowBlock(
    private val repository: AuthRepository,
    private val request: JobRequest,
) : suspend (FlowCollector<Resource<Any?>>) -> Unit {
    override suspend fun invoke(collector: FlowCollector<Resource<Any?>>) {
        with(repository) {
            client.post("$baseUrl/sdk/jobs") {
                // Declared as JSON so the client's serializer writes the request object as a JSON
                // body.
                contentType(ContentType.Application.Json)
                setBody(request)
            }
                .handleResponse { collector.emitException(it.exception) }
                .ifSuccessful { collector.emitSuccess(body<JobResponse>(), this) }
        }
    }
}

/** POST /sdk/jobs/status: 202 while the job runs, then the token or the server's result code. */
class TokenRequestFlow(
    private val repository: AuthRepository,
    private val tokenId: String,
) : suspend (FlowCollector<Resource<Any?>>) -> Unit {
    override suspend fun invoke(collector: FlowCollector<Resource<Any?>>) {
        with(repository) {
            // One status request per run. Repeating it while the job is pending is up to the
            // caller.
            client.post("$baseUrl/sdk/jobs/status") {
                contentType(ContentType.Application.Json)
                setBody(AccessTokenRequest(tokenId))
            }
                .handleResponse { collector.emitException(it.exception) }
                .ifSuccessful { collector.emitSuccess(body<AccessTokenResponse>(), this) }
        }
    }
}

/** GET /oauth2/authorize/callback with the token: the 307's location carries the code. */
class AuthorizationRequestFlowBlock(
    private val repository: AuthRepository,
    private val oauthId: String,
    private val authorization: String,
) : suspend (FlowCollector<Resource<Any?>>) -> Unit {
    override suspend fun invoke(collector: FlowCollector<Resource<Any?>>) {
        with(repository) {
            client.get("$baseUrl/oauth2/authorize/callback") {
                // The oauth2_id read from the first call's location ties this callback to that
                // authorization.
                parameter("oauth2_id", oauthId)
                // The value is sent as given, so any scheme prefix must already be part of it.
                header(HttpHeaders.Authorization, authorization)
            }
                .handleResponse { collector.handleResult(it) }
                .ifSuccessful { collector.emitSuccess(bodyAsText(), this) }
        }
    }
}
