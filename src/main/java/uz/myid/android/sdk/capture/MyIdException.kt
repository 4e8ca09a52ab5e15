package uz.myid.android.sdk.capture

/**
 * Error handed to [MyIdResultListener.onError]; [code] tells the cause (103 server or network, 20
 * blurry photo, 102 camera refused, or the server's own code).
 */
class MyIdException(message: String? = null, val code: Int? = null) : Exception(message)
