package input

/** This install's device id; the face screen loads it from the preferences or stores a new one. */
object DeviceIdStore {
    /**
     * Held in memory only, and null until the face screen sets it.
     */
    var uniqueId: String? = null
}
