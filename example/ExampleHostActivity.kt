package example

import androidx.fragment.app.FragmentActivity
import java.util.Locale
import uz.myid.android.sdk.capture.MyIdClient
import uz.myid.android.sdk.capture.MyIdConfig
import uz.myid.android.sdk.capture.MyIdException
import uz.myid.android.sdk.capture.MyIdResult
import uz.myid.android.sdk.capture.MyIdResultListener
import uz.myid.android.sdk.capture.takeUserResult

/**
 * The example host app: it builds a config, starts the SDK and prints what its listener gets.
 */
class ExampleHostActivity : FragmentActivity(), MyIdResultListener {

    // Registered while the activity is created, before it starts.
    private val sdkLauncher = takeUserResult(this)

    /**
     * Builds a config for clientId with English texts and starts the SDK through the launcher
     * registered above. This activity is the listener, so the outcome arrives in one of the three
     * methods below.
     */
    fun startSdk(clientId: String) {
        val config = MyIdConfig.builder(clientId)
            .withLocale(Locale("en"))
            .build()
        sdkLauncher.launch(MyIdClient().createIntent(this, config))
    }

    override fun onSuccess(result: MyIdResult) =
        println("onSuccess: code=${result.code} comparison=${result.comparison}")

    override fun onError(exception: MyIdException) =
        println("onError: code=${exception.code} message=${exception.message}")

    /**
     * The user left the SDK. This is reported apart from both success and error.
     */
    override fun onUserExited() = println("onUserExited")
}
