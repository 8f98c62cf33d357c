package ch.galsarel.signalsweeper

/**
 * Classificazione euristica di possibili minacce.
 * Regole:
 *
 * - Nome SSID sospetto: nomi usati da tool noti e moduli ESP.
 * - Espressif: produttore dei chip ESP8266/ESP32.
 * - SSID hidden forte: rete nascosta con segnale forte.
 * - Gemella: stesso nome di una rete nota ma altra sicurezza/altro vendor = evil twin.
 * - Tracker BLE riconosciuti.
 * - Forza del segnale: chi pompa tanto sta tanto vicino.
 * - Compare dal nulla: rispetto alle scansioni memorizzate in precedenza.
 *
 * I dispositivi approvati nella baseline vengono sempre saltati.
 */
object SuspicionScorer {

    /**
     * Thresholds are in dBm and inclusive (>=). Hidden networks use a looser limit than
     * STRONG_SIGNAL.
     */
    private const val HIDDEN_STRONG_RSSI = -60
    private const val STRONG_RSSI = -55

    private val SSID_CONTAINS = listOf(
        "keygrabber", "key grabber", "keylog",       // tool noti
        "airdrive", "pineapple", "deauther", "hak5", // tool dei pentester
        "spycam", "hidden cam", "hiddencam",         // fascinazioni spionistiche
        "ai-thinker",                                // moduli ESP cloni
    )
    private val SSID_PREFIXES = listOf(
        "esp_", "esp-", "esp32", "esp8266",
    )

    fun suspiciousSsid(name: String): Boolean {
        // Matching is case-insensitive. Prefixes count only at the start, so "ESP_12" matches but
        // "my-esp32" does not.
        val n = name.lowercase()
        return SSID_CONTAINS.any { it in n } || SSID_PREFIXES.any { n.startsWith(it) }
    }

    fun score(
        d: SignalDevice,
        /** Altre reti viste con lo stesso SSID (gemelle). */
        siblings: List<SignalDevice>,
        /** True se il dispositivo è in baseline come noto/ignorato. */
        known: Boolean,
        /** True se non compariva nemmeno in alcuna scansione memorizzata. */
        isNew: Boolean,
    ): Suspicion {
        // A baseline-approved device gets no score at all, whatever else it shows.
        if (known) return Suspicion.NONE
        val reasons = mutableListOf<SuspicionReason>()

        if (d.manufacturer.contains("espressif", ignoreCase = true)) {
            reasons.add(SuspicionReason.ESPRESSIF)
        }

        if (d.type == SignalType.WIFI) {
            // Hidden networks match only the exact name "<hidden>". They skip the open, name and
            // twin checks.
            val hidden = d.name == DeviceStore.HIDDEN
            if (!hidden && d.security == WifiParsers.OPEN) reasons.add(SuspicionReason.OPEN_NETWORK)
            if (!hidden && suspiciousSsid(d.name)) reasons.add(SuspicionReason.SUSPICIOUS_SSID)
            if (hidden && d.rssi >= HIDDEN_STRONG_RSSI) reasons.add(SuspicionReason.HIDDEN_STRONG)

            // Gemella = stesso nome visto con un'altra sicurezza/altro chipset.
            if (!hidden && siblings.isNotEmpty()) {
                val myOpen = d.security == WifiParsers.OPEN
                // Siblings with blank security are ignored. Only an open versus encrypted mismatch
                // counts, not WPA versus WPA2.
                if (siblings.any { it.security.isNotBlank() && (it.security == WifiParsers.OPEN) != myOpen }) {
                    reasons.add(SuspicionReason.TWIN_OPEN)
                }
                val siblingVendors = siblings.map { it.manufacturer }.filter { it.isNotBlank() }
                // Vendors are compared as exact strings. A blank vendor on either side never
                // triggers this.
                if (d.manufacturer.isNotBlank() && siblingVendors.any { it != d.manufacturer }) {
                    reasons.add(SuspicionReason.TWIN_VENDOR)
                }
            }
        }

        if (d.type == SignalType.BLE) {
            when (d.tracker) {
                TrackerKind.FIND_MY -> reasons.add(SuspicionReason.TRACKER_FIND_MY)
                TrackerKind.TILE -> reasons.add(SuspicionReason.TRACKER_TILE)
                TrackerKind.SMARTTAG -> reasons.add(SuspicionReason.TRACKER_SMARTTAG)
                TrackerKind.FMDN -> reasons.add(SuspicionReason.TRACKER_FMDN)
                else -> Unit
            }
        }

        // Bandiere solo da sole non bastano: il resto pesa sui casi misti.
        if (reasons.isEmpty()) return Suspicion.NONE

        // Example: open network with an open/encrypted twin, strong and new gives 20+45+15+15 =
        // 95.
        if (d.rssi >= STRONG_RSSI) reasons.add(SuspicionReason.STRONG_SIGNAL)
        if (isNew) reasons.add(SuspicionReason.NEW_IN_BASELINE)

        // Suspicious SSID, Espressif and an open twin sum to 130, which is capped at 100.
        val score = reasons.sumOf { it.weight }.coerceAtMost(100)
        return Suspicion(score, reasons)
    }
}
