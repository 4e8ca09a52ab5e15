/*
 * Extension helpers used by activities: they register result launchers for permissions and for
 * started activities, run coroutines tied to the STARTED state, paint the system bars black, hide
 * the soft keyboard and start Sentry. The keyboard and Sentry helpers run their work inside
 * runSafely.
 */
package app.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.inputmethod.InputMethodManager
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import io.sentry.Breadcrumb
import io.sentry.Sentry
import io.sentry.SentryLevel
import io.sentry.android.core.SentryAndroid
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

fun FragmentActivity.registerPermissionLauncher(
    onAction: (all: Boolean) -> Unit
) : ActivityResultLauncher<Array<String>> {
    // The callback gets true only when every requested permission was granted, and also for an
    // empty results map, since all on an empty map is true. Like any registerForActivityResult
    // call, this must run before the activity reaches STARTED.
    return registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { results ->
        onAction(results.all { it.value })
    }
}

fun FragmentActivity.registerActivityLauncher(
    onAction: (result: ActivityResult) -> Unit
) : ActivityResultLauncher<Intent> {
    return registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        onAction(result)
    }
}

/**
 * repeatOnLifecycle starts block each time the activity reaches STARTED and cancels it when the
 * activity drops below STARTED, so block may run many times.
 */
fun AppCompatActivity.launchRepeatedOnStarted(block: suspend CoroutineScope.() -> Unit) {
    lifecycleScope.launch {
        repeatOnLifecycle(Lifecycle.State.STARTED, block)
    }
}

fun Activity.blackenSystemBars() {
    window.statusBarColor = Color.BLACK
    window.navigationBarColor = Color.BLACK
}

fun Activity.hideKeyboard() {
    runSafely {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // With no focused view there is no window token to pass, so nothing is hidden.
        currentFocus?.run {
            imm.hideSoftInputFromWindow(windowToken, 0)
        }
    }
}

fun Context.initSentry() {
    runSafely {
        SentryAndroid.init(this) { options ->
            options.apply {
                environment = "sdk_2.1.5_3"
                // The interval is 10000 ms, which is ten seconds.
                sessionTrackingIntervalMillis = 10000L
                release = "2.1.5_3"
            }
        }

        // Adds one INFO breadcrumb in the activity category, with no message, right after init.
        Breadcrumb().apply {
            level = SentryLevel.INFO
            category = "activity"
        }.also(Sentry::addBreadcrumb)
    }
}
