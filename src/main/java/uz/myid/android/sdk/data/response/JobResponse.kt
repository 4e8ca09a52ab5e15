package uz.myid.android.sdk.data.response

/** Answer to a job request: the id the token is then polled with. */
data class JobResponse(val jobId: String? = null)
