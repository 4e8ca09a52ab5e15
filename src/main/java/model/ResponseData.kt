package model

/** The verification's outcome: the authorization [code] and the face [comparison] score. */
data class ResponseData(val code: String?, val comparison: Double?)
