/*
 * Pairs a 0..100 heuristic score with its reasons, and derives the level from the score on every
 * read.
 */
package ch.galsarel.signalsweeper

/** Risultato della valutazione euristica di un dispositivo. */
data class Suspicion(
    val score: Int,                      // 0..100
    val reasons: List<SuspicionReason>,
) {
    /**
     * For example, 45 gives MEDIUM, 60 gives HIGH and 0 gives NONE.
     */
    val level: SuspicionLevel get() = when {
        score >= 60 -> SuspicionLevel.HIGH
        score >= 30 -> SuspicionLevel.MEDIUM
        score > 0 -> SuspicionLevel.LOW
        else -> SuspicionLevel.NONE
    }

    companion object {
        val NONE = Suspicion(0, emptyList())
    }
}
