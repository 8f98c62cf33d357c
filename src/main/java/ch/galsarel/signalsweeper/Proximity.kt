package ch.galsarel.signalsweeper

/**
 * Nähe-Anzeige (Geiger): bildet einen dBm-Wert auf ein Klick-Intervall ab.
 * Reine Funktionen ohne Android-Abhängigkeiten.
 */
object Proximity {

    private const val RSSI_FAR = -100   // schwächstes Signal → Verhältnis 0
    private const val RSSI_NEAR = -30   // stärkstes Signal → Verhältnis 1

    /** Untere Grenze für das wählbare Maximum. */
    const val TOP_MIN = -45
    /** Obere Grenze für das wählbare Maximum. */
    const val TOP_MAX = -30

    /**
     * Relative Nähe 0..1 eines Signals linear zwischen -100 dBm (0) und top (1),
     * außerhalb davon begrenzt. Default top=[RSSI_NEAR].
     */
    fun ratio(rssi: Int, top: Int = RSSI_NEAR): Double {
        // Example: with top -30, -65 gives 35/70 = 0.5. With top -45, -65 gives 35/55 ≈ 0.64. top
        // must differ from -100.
        return ((rssi - RSSI_FAR).toDouble() / (top - RSSI_FAR)).coerceIn(0.0, 1.0)
    }

    /** Klick-Intervall in ms: nah (-30) → 120 ms, fern (-100 und weiter) → 1500 ms. */
    fun intervalMs(rssi: Int): Long = intervalForRatio(ratio(rssi))

    /** Intervall für ein Verhältnis 0..1: 0 → 1500 ms, 1 → 120 ms, linear dazwischen. */
    fun intervalForRatio(ratio: Double): Long = (1500 - ratio * 1380).toLong()
}
