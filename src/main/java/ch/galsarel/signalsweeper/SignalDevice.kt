package ch.galsarel.signalsweeper

import kotlin.math.abs

/**
 * Un dispositivo/rete osservato.
 */
data class SignalDevice(
    val id: String,
    var name: String,
    val type: SignalType,
    var rssi: Int,            // dBm del modello in uso (smorzato per i BLE)
    var manufacturer: String = "",
    var security: String = "",   // "WPA2/WPA3", "WPA", "Aperta"...
    var band: String = "",       // "2.4 GHz", "5 GHz", "6 GHz"
    var bandDetails: String = "",// "2.4 GHz · canale 6 · BW 20 MHz"
    var lastSeen: Long = System.currentTimeMillis(),
    val rssiHistory: MutableList<Int> = mutableListOf(),
    var firstSeen: Long = System.currentTimeMillis(),
    var mfgId: Int = -1,     // CompanyId BLE: -1 se non noto/Wi-Fi
    var tracker: TrackerKind? = null,
) {
    /** RSSI grezzo dell'ultimo advertisement, prima dello smorzamento. */
    var rawRssi: Int = rssi

    /**
     * Aggiorna il segnale con smorzamento anti-jitter: media mobile esponenziale
     * SOLO per i BLE (alpha [BLE_EMA_ALPHA]).
     * Salto grande (≥ [BLE_JUMP_DB]): segue il cambiamento più in fretta (alpha [BLE_EMA_ALPHA_FAST]).
     * I Wi-Fi restano grezzi. [rawRssi] conserva sempre il valore grezzo.
     *
     * [seenAtMs] = istante osservato; un campione non più recente dell'ultimo
     * non entra nella cronologia (massimo 20 valori).
     */
    fun updateRssi(newRssi: Int, seenAtMs: Long = System.currentTimeMillis()) {
        rawRssi = newRssi
        // The first sample, with empty history, is taken raw so the moving average starts from a
        // real reading. Wi-Fi values are never smoothed.
        rssi = if (type == SignalType.BLE && rssiHistory.isNotEmpty()) {
            val alpha = if (abs(newRssi - rssi) >= BLE_JUMP_DB) BLE_EMA_ALPHA_FAST else BLE_EMA_ALPHA
            // Example: rssi -70 and new -65 gives alpha 0.3, so -68.5, which rounds to -68. New
            // -60 is a jump of 10, so alpha 0.7 gives -63.
            Math.round(rssi + alpha * (newRssi - rssi)).toInt()
        } else newRssi
        // Out-of-order samples still update rssi and rawRssi. Only lastSeen and the history skip
        // them.
        if (seenAtMs <= lastSeen && rssiHistory.isNotEmpty()) return  // pacchetto fuori ordine
        lastSeen = seenAtMs
        rssiHistory.add(newRssi)
        if (rssiHistory.size > 20) rssiHistory.removeAt(0)
    }

    /** +1 se si sta avvicinando, -1 se si allontana, 0 stabile. */
    fun trend(): Int {
        if (rssiHistory.size < 4) return 0
        val half = rssiHistory.size / 2
        // With an odd size the older half gets the extra sample. Size 5 compares the last 2
        // against the first 3. The difference must exceed 2 dB either way.
        val diff = rssiHistory.takeLast(half).average() - rssiHistory.take(rssiHistory.size - half).average()
        return when {
            diff > 2.0 -> 1
            diff < -2.0 -> -1
            else -> 0
        }
    }

    /** True se non si vede da oltre il timeout (45 s per i Wi-Fi, 15 s per i BLE). */
    fun isStale(nowMs: Long = System.currentTimeMillis()): Boolean {
        // Timeouts are in milliseconds. Any type other than WIFI gets the shorter one.
        val timeout = if (type == SignalType.WIFI) 45000 else 15000
        return nowMs - lastSeen > timeout
    }

    companion object {
        const val BLE_EMA_ALPHA = 0.3
        const val BLE_EMA_ALPHA_FAST = 0.7
        const val BLE_JUMP_DB = 10
    }
}
