package mrz

/**
 * A parsed machine-readable zone: the document number without filler, the birth date as
 * dd.MM.yyyy, and whether each ICAO 9303 check digit matched.
 */
data class MrzResult(
    val passportData: String,
    val dateOfBirth: String,
    val numberValid: Boolean,
    val birthDateValid: Boolean,
    val expiryValid: Boolean,
    val compositeValid: Boolean,
)
