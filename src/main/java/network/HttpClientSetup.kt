package network

import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.PropertyNamingStrategies
import io.ktor.client.HttpClientConfig
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.serialization.jackson.jackson

/**
 * The client's configuration, used as `HttpClient(Android, HttpClientSetup)`: JSON with snake_case
 * names, unknown fields ignored. Redirects are not followed, since the 307 answers' location
 * carries the oauth id and the code, and non-2xx answers are returned, not thrown, for
 * AuthRepository.handleResponse to read.
 */
object HttpClientSetup : (HttpClientConfig<*>) -> Unit {
    override fun invoke(config: HttpClientConfig<*>) = with(config) {
        // Otherwise the 307 would be followed and its location, with the oauth id and code, lost.
        followRedirects = false
        // 3xx, 4xx and 5xx answers come back as responses, not exceptions.
        expectSuccess = false
        install(ContentNegotiation) {
            jackson {
                propertyNamingStrategy = PropertyNamingStrategies.SNAKE_CASE
                // Fields the server adds do not fail decoding.
                configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            }
        }
    }
}
