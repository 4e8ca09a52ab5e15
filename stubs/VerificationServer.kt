/*
 * STAND-IN for the verification server, which can't be had on this machine. It listens on
 * 127.0.0.1 and answers the four calls of auth/RequestFlowBlocks.kt from what each request
 * carries; the SDK is pointed at it with the JVM property myid.api.url=<the URL start() returns>.
 * Run by hand with `main`: [port (8080)] [result code] [result note].
 */
package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.UUID

/**
 * With a [resultCode] a finished job answers it with [resultNote] instead of a token (an advice
 * code such as 21, or 122 with the seconds of the ban as the note). Status polls answer 202
 * until a job has been polled [pendingPolls] times.
 */
class VerificationServer(
    private val resultCode: Int? = null,
    private val resultNote: String? = null,
    private val pendingPolls: Int = 1,
) {
    private var server: HttpServer? = null
    // Only the server's one dispatcher thread touches these.
    private val oauthIds = mutableSetOf<String>()
    private val polls = mutableMapOf<String, Int>()
    private val tokens = mutableSetOf<String>()

    /** Listens on [port] (0: a free one) and returns the base URL. */
    fun start(port: Int = 0): String {
        val http = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        http.createContext("/") { answer(it); it.close() }
        http.start()
        server = http
        return "http://127.0.0.1:${http.address.port}"
    }

    fun stop() {
        server?.stop(0)
    }

    private fun answer(ex: HttpExchange) {
        val body = ex.requestBody.readBytes().decodeToString()
        val query = ex.requestURI.query.orEmpty()
        when ("${ex.requestMethod} ${ex.requestURI.path}") {
            "POST /oauth2/authorize" -> if (field(query, "client_id") == null) {
                reply(ex, 400, """{"error":"client_id is required"}""")
            } else {
                val id = UUID.randomUUID().toString().also { oauthIds += it }
                reply(ex, 307, "{}", "/oauth2/authorize/done?oauth2_id=$id")
            }

            "POST /sdk/jobs" -> {
                // A valid sdk hash stands for the person; otherwise the birth date and a document.
                val missing = when {
                    field(body, "front") == null -> "photo_from_camera"
                    field(body, "oauth2_id") !in oauthIds -> "a known oauth2_id"
                    field(body, "sdk_hash") != null -> null
                    field(body, "birth_date") == null -> "birth_date"
                    field(body, "pinfl") == null && field(body, "passport_data") == null ->
                        "pinfl or passport_data"
                    else -> null
                }
                if (missing != null) {
                    reply(ex, 400, """{"detail":[{"msg":"$missing is required"}]}""")
                } else {
                    val jobId = UUID.randomUUID().toString().also { polls[it] = 0 }
                    reply(ex, 200, """{"job_id":"$jobId"}""")
                }
            }

            "POST /sdk/jobs/status" -> {
                val jobId = field(body, "job_id").orEmpty()
                val done = polls[jobId] ?: return reply(ex, 400, """{"error":"unknown job_id"}""")
                polls[jobId] = done + 1
                when {
                    done < pendingPolls -> reply(ex, 202, "{}")
                    resultCode != null -> {
                        val note = resultNote?.let { "\"$it\"" }
                        reply(ex, 200, """{"result_code":$resultCode,"result_note":$note}""")
                    }
                    else -> {
                        val token = UUID.randomUUID().toString().also { tokens += it }
                        val answer = """{"token_type":"Bearer","access_token":"$token","comparison":0.97}"""
                        reply(ex, 200, answer)
                    }
                }
            }

            "GET /oauth2/authorize/callback" -> {
                val token = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
                if (token !in tokens || field(query, "oauth2_id") !in oauthIds) {
                    reply(ex, 401, """{"error":"invalid authorization"}""")
                } else {
                    reply(ex, 307, "{}", "/oauth2/authorize/done?code=${UUID.randomUUID()}")
                }
            }

            else -> reply(ex, 404, """{"error":"not found"}""")
        }
    }

    /** A non-empty string value named [name], from a JSON body or a query string. */
    private fun field(text: String, name: String): String? =
        Regex("""(?:"$name"\s*:\s*"|(?:^|&)$name=)([^"&]+)""").find(text)?.groupValues?.get(1)

    private fun reply(ex: HttpExchange, status: Int, json: String, location: String? = null) {
        location?.let { ex.responseHeaders.add("Location", it) }
        ex.responseHeaders.add("Content-Type", "application/json")
        val bytes = json.toByteArray()
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.write(bytes)
    }
}

fun main(args: Array<String>) {
    val url = VerificationServer(args.getOrNull(1)?.toInt(), args.getOrNull(2))
        .start(args.getOrNull(0)?.toInt() ?: 8080)
    println("Verification stand-in at $url: run the SDK with -Dmyid.api.url=$url")
}
