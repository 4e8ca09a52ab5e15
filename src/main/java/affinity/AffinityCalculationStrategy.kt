package affinity

/**
 * How MaskTextWatcher scores a format against the typed text when several formats compete; the
 * highest score wins.
 */
enum class AffinityCalculationStrategy {
    /** Every typed character the format keeps counts +1 and every one it drops -1. */
    WHOLE_STRING
}
