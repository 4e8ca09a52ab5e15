package auth

import network.HttpResponseData
import uz.myid.android.sdk.capture.MyIdException

/**
 * State of a request. [T] only tells the flows apart: a success always carries the response as
 * [HttpResponseData], whose body the collector casts.
 */
sealed class Resource<out T> {
    sealed class Loading : Resource<Nothing>()
    data object ResourceLoading : Loading()
    /**
     * With out T, Resource<Nothing> is a subtype of every Resource<T>, so these fit any flow.
     */
    data class ResourceSuccess(val data: HttpResponseData) : Resource<Nothing>()
    data class Failure(val exception: MyIdException) : Resource<Nothing>()
}

/**
 * Runs [block] for a success, which is both its receiver and its argument, so callers write
 * `onSuccess { data.code }` or `onSuccess { resource -> resource.data.code }`.
 */
inline fun <T> Resource<T>.onSuccess(
    block: Resource.ResourceSuccess.(Resource.ResourceSuccess) -> Unit
): Resource<T> {
    if (this is Resource.ResourceSuccess) block(this, this)
    // The receiver is returned so onSuccess and onFailure can be chained.
    return this
}

/** Runs [block] for a failure, given as receiver and argument like [onSuccess]. */
inline fun <T> Resource<T>.onFailure(
    block: Resource.Failure.(Resource.Failure) -> Unit
): Resource<T> {
    if (this is Resource.Failure) block(this, this)
    return this
}
