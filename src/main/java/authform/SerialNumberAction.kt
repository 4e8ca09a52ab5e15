package authform

import app.input.PassportValidator
import app.ui.hideKeyboard
import uz.myid.android.sdk.presentation.auth.MyIdAuth

/**
 * Runs after each passport change: once the passport data is valid nothing more is typed there,
 * so the keyboard is closed, which lets the footer show again.
 */
internal class SerialNumberAction(private val activity: MyIdAuth) : () -> Unit {
    override fun invoke() {
        // Reads the stored value, so it must run after the view model has been updated.
        if (PassportValidator.isValidPassportData(activity.viewModel.uiState.value.serialNumber)) {
            activity.hideKeyboard()
        }
    }
}
