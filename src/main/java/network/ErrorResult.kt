package network

import io.ktor.client.statement.HttpResponse
import uz.myid.android.sdk.capture.MyIdException

/** A 3xx, 4xx or 5xx [response] with the [exception] built from its body. */
class ErrorResult(val exception: MyIdException, val response: HttpResponse)
