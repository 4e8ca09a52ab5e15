package uz.myid.android.sdk.data.response

/**
 * Answer to a token poll of a finished job: either the token with the face [comparison], or the
 * server's [resultCode] with its [resultNote] (for 122, the seconds of the ban).
 */
data class AccessTokenResponse(
    val tokenType: String? = null,
    val accessToken: String? = null,
    val comparison: Double? = null,
    val resultCode: Int? = null,
    val resultNote: String? = null,
)
