package authform

import uz.myid.android.sdk.presentation.auth.MyIdAuth

/**
 * Receives each change of the birth date field and passes the formatted date to the view model.
 */
internal class DateInputListener(private val activity: MyIdAuth) : (Boolean, String) -> Unit {
    /**
     * masked is ignored: the date is stored whether the mask is complete or not.
     */
    override fun invoke(masked: Boolean, value: String) {
        activity.viewModel.setDateOfBirth(value)
    }
}
