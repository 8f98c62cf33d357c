package ch.galsarel.signalsweeper

/** One row of the device list. */
data class DeviceRow(
    val key: String,
    val type: SignalType,
    val name: String,
    val hidden: Boolean,
    val id: String,
    val manufacturer: String,
    val security: String,
    val band: String,
    val bandDetails: String,
    val rssi: Int,
    val trend: Int,
    val stale: Boolean,
    val near: Boolean,
    val isNew: Boolean,
    val suspicion: Suspicion,
    val groupStart: Boolean
)
