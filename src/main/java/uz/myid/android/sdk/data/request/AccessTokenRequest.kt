/*
 * Carries the jobId of the job whose access token is requested.
 */
package uz.myid.android.sdk.data.request

data class AccessTokenRequest(
    val jobId: String,
)
