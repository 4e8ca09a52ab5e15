package app.input

/**
 * The ban countdown: [ttl] seconds left, and [banned] once it has run out (the face screen then
 * offers to try again now).
 */
data class BanState(val ttl: Long = 0L, val banned: Boolean = false)
