package auth

import kotlinx.coroutines.flow.FlowCollector

/**
 * Given to `.catch(...)` after a request block: turns what the request threw into a Failure
 * through AuthRepository.emitError, which reports unexpected errors under [functionName].
 */
open class RequestErrorHandler(
    private val repository: AuthRepository,
    private val functionName: String = "fetchAuthorization",
) : suspend (FlowCollector<Resource<Any?>>, Throwable) -> Unit {
    /**
     * Emits into the collector handed over by catch, so the flow ends with a Failure instead of
     * rethrowing.
     */
    override suspend fun invoke(collector: FlowCollector<Resource<Any?>>, e: Throwable) {
        with(repository) { collector.emitError(functionName, e) }
    }
}

/**
 * The subclasses differ only in the name that errors are reported under.
 */
class OauthErrorHandler(repository: AuthRepository) : RequestErrorHandler(repository, "fetchOauth")

class JobRequestErrorHandler(repository: AuthRepository) : RequestErrorHandler(repository, "submitJob")

class TokenRequestErrorHandler(repository: AuthRepository) : RequestErrorHandler(repository, "fetchToken")
