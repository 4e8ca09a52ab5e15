package authform

import androidx.lifecycle.ViewModel
import app.input.DateValidator
import app.input.PassportValidator
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

data class AuthUiState(
    val serialNumber: String = "",
    val dateOfBirth: String = "",
    val continueEnabled: Boolean = false,
)

/**
 * Holds the form's values; Continue is enabled only for valid passport data (series and number, or
 * PINFL) and a valid birth date (dd.MM.yyyy) of someone old enough.
 */
class AuthViewModel : ViewModel() {
    private val state = MutableStateFlow(AuthUiState())
    val uiState: StateFlow<AuthUiState> = state.asStateFlow()

    /**
     * Values are stored as given, even when invalid. Only continueEnabled reflects validity.
     */
    fun setSerialNumber(value: String) = update(state.value.copy(serialNumber = value))

    fun setDateOfBirth(value: String) = update(state.value.copy(dateOfBirth = value))

    private fun update(next: AuthUiState) {
        // Recomputed from the new values on every change, so Continue never keeps an enabled state
        // from earlier input.
        state.value = next.copy(
            continueEnabled = PassportValidator.isValidPassportData(next.serialNumber) &&
                DateValidator.isValidDate(next.dateOfBirth) &&
                DateValidator.isOldEnough(next.dateOfBirth)
        )
    }
}
