/*
 * Reports a message to Sentry as a new Throwable whose text is the tag, or "LOG" when the tag is
 * null, followed by the message.
 */
package error

import io.sentry.Sentry

internal class CaptureExceptionAction constructor(
    private val tag: Any?,
    private val message: Any?
) : () -> Unit {

    override fun invoke() {
        Sentry.captureException(Throwable("${tag ?: "LOG"}: $message"))
    }
}
