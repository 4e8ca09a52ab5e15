package network

import io.ktor.http.Headers

/**
 * A response as the flows hand it on: the decoded [body], the [headers] (the 307 answers'
 * location) and the status [code] (202 means the job is not ready).
 */
data class HttpResponseData(val body: Any?, val headers: Headers, val code: Int)
