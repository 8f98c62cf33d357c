package ch.galsarel.signalsweeper

import androidx.lifecycle.ViewModel

/**
 * Hält den [DeviceStore] und den Anzeige-Zustand über Konfigurationswechsel
 * der Activity hinweg.
 */
class MainViewModel : ViewModel() {
    /**
     * Kept here so the device table and its hysteresis state survive configuration changes.
     */
    val store = DeviceStore()

    /** Läuft gerade ein Scan. */
    var scanning = false

    /** Aktive Verfolgung eines Geräts, null wenn keine. */
    var track: TrackSession? = null

    /** Ton / Vibration während der Verfolgung. */
    var trackSound = true
    var trackVibrate = false

    /** Ob die Baseline bereits geladen wurde. */
    var baselineLoaded = false

    /** Sichtfilter für [DeviceStore.buildRows]: nur neue / nur verdächtige Geräte. */
    var onlyNew = false
    /**
     * These filters only limit the visible rows. newCount still counts all rows.
     */
    var onlySuspects = false
}
