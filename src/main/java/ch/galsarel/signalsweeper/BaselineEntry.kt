package ch.galsarel.signalsweeper

/** A save-able snapshot of one device: enough to recognise it again. */
data class BaselineEntry(
    val type: SignalType,
    val id: String,
    val name: String,
    val mfgId: Int
)
