package image.compress

class CompressionConstraints {
    /**
     * Kept in insertion order. Duplicates are allowed, and nothing removes entries.
     */
    val constraints = mutableListOf<CompressionConstraint>()

    fun addConstraint(constraint: CompressionConstraint) {
        constraints.add(constraint)
    }

    /** Lets the compressor's block add a constraint as `+DimensionConstraint(w, h)`. */
    operator fun CompressionConstraint.unaryPlus() = addConstraint(this)
}
