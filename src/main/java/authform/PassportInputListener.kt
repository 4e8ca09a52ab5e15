package authform

import app.ui.runSafely
import app.ui.show
import uz.myid.android.sdk.presentation.auth.MyIdAuth

/**
 * Receives each change of the passport field: the formatted value goes to the view model, then
 * the passport change hook runs.
 */
internal class PassportInputListener(private val activity: MyIdAuth) : (Boolean, String) -> Unit {
    override fun invoke(masked: Boolean, value: String) {
        // Stored first, because SerialNumberAction reads the value back from the view model.
        activity.viewModel.setSerialNumber(value)
        // runSafely wraps the serial number action, so an exception it throws does not end the
        // input callback before the footer is shown again.
        runSafely(SerialNumberAction(activity))
        activity.poweredByView.show()
    }
}
