package uz.myid.android.sdk.capture

/**
 * Receives the outcome of one SDK session, see [MyIdClient.handleActivityResult] and takeUserResult.
 */
interface MyIdResultListener {
    fun onSuccess(result: MyIdResult)
    fun onError(exception: MyIdException)
    fun onUserExited()
}
