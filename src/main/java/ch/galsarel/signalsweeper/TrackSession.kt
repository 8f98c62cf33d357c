/*
 * Holds one device's readings across scans. feed() appends a sample, trims the window to the last
 * minute and updates a moving average plus raw and smoothed peaks. level() scales the rounded
 * average against the clamped smoothed peak through Proximity.ratio. trend() compares the last
 * four seconds with the four before.
 */
package ch.galsarel.signalsweeper

class TrackSession(val key: String, val type: SignalType) {
    data class Sample(val t: Long, val rssi: Int)

    private val _samples = ArrayDeque<Sample>()
    val samples: List<Sample> get() = _samples

    var lastSeen: Long = 0
        private set
    var smoothed: Double? = null
        private set
    var peak: Int? = null
        private set
    private var smoothedPeak: Double? = null
    fun feed(dev: SignalDevice?) {
        // Readings that are not newer than the last one are dropped. Feeding the same scan result
        // twice therefore adds nothing, and the samples stay in time order for the trimming below.
        if (dev == null || dev.lastSeen <= lastSeen) return
        lastSeen = dev.lastSeen
        _samples.addLast(Sample(dev.lastSeen, dev.rawRssi))
        val cutoff = lastSeen - HISTORY_MS
        while (_samples.isNotEmpty() && _samples.first().t < cutoff) _samples.removeFirst()

        val s = smoothed
        // With alpha 0.4, a previous value of -70 and a new reading of -60 give -70 + 0.4 × 10 =
        // -66.
        smoothed = if (s == null) dev.rawRssi.toDouble()
        else s + EMA_ALPHA * (dev.rawRssi - s)

        peak = peak?.let { maxOf(it, dev.rawRssi) } ?: dev.rawRssi
        // The smoothed peak is the maximum of the averages, so a single raw spike raises peak but
        // barely moves the scale top.
        smoothedPeak = smoothed!!.let { sp -> smoothedPeak?.let { maxOf(it, sp) } ?: sp }
    }

    fun smoothedRssi(): Int? = smoothed?.let { Math.round(it).toInt() }

    // Picco livellato, limitato a -45..-30 dBm.
    fun scaleTop(): Int {
        val raw = smoothedPeak?.let { Math.round(it).toInt() } ?: Proximity.TOP_MAX
        return raw.coerceIn(Proximity.TOP_MIN, Proximity.TOP_MAX)
    }
    fun level(): Double? = smoothedRssi()?.let { Proximity.ratio(it, scaleTop()) }
    /**
     * lastSeen stays 0 until the first accepted reading, so a session that was never fed is never
     * fresh.
     */
    fun isFresh(nowMs: Long): Boolean = lastSeen > 0L &&
        nowMs - lastSeen <= if (type == SignalType.WIFI) FRESH_WIFI_MS else FRESH_BLE_MS

    fun trend(nowMs: Long): Int {
        val recent = _samples.filter { it.t > nowMs - TREND_WINDOW_MS }
        val previous = _samples.filter {
            it.t <= nowMs - TREND_WINDOW_MS && it.t > nowMs - 2 * TREND_WINDOW_MS
        }
        // A recent mean of -60 and a previous mean of -64 differ by 4, above the 2 dB threshold,
        // so the result is 1. An empty window gives 0.
        if (recent.isEmpty() || previous.isEmpty()) return 0
        val diff = recent.map { it.rssi }.average() - previous.map { it.rssi }.average()
        return when {
            diff > TREND_THRESHOLD_DB -> 1
            diff < -TREND_THRESHOLD_DB -> -1
            else -> 0
        }
    }

    companion object {
        const val HISTORY_MS = 60_000L
        const val TREND_WINDOW_MS = 4_000L
        const val TREND_THRESHOLD_DB = 2.0
        const val FRESH_WIFI_MS = 45_000L
        const val FRESH_BLE_MS = 5_000L
        const val EMA_ALPHA = 0.4
    }
}
