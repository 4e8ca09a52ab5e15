package model

/** The verification's outcome: the authorization code ([text]) and the face comparison [score]. */
data class ResponseData(val text: String?, val score: Double?)
