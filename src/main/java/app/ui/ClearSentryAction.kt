package app.ui

import io.sentry.Sentry

/**
 * Object used as an action: it clears Sentry breadcrumbs, ends the session and then closes the
 * SDK.
 */
object ClearSentryAction : () -> Unit {
    override fun invoke() {
        Sentry.clearBreadcrumbs()
        Sentry.endSession()
        Sentry.close()
    }
}
