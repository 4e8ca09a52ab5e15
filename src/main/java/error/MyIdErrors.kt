/*
 * Builds a MyIdException and fills in any argument left null: the message falls back to a fixed
 * text chosen by the SDK locale's language, and the code falls back to 103.
 */
package error

import settings.SdkSettings
import uz.myid.android.sdk.capture.MyIdException

object MyIdErrors {

    /**
     * Create `MyIdException`
     * @param message Error description
     * @param code Error code
     */
    fun createException(message: String? = null, code: Int? = null): MyIdException {
        val errorMessage = message ?: run {
            // Only "en" and "ru" have their own text; every other language gets the third message.
            when (SdkSettings.locale.language) {
                "en" -> "Invalid request. Call the number 00 1112233"
                "ru" -> "В запросе не переданы необходимые параметры. Обратитесь по номер 00 1112233"
                else -> "Barcha kerakli parametrlar so'rovda yuborilmadi. 00 1112233 raqam orqali bog'laning"
            }
        }

        return MyIdException(
            errorMessage,
            code ?: 103
        )
    }
}
