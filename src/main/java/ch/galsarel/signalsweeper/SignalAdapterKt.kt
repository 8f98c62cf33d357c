@file:JvmName("SignalAdapterKt")

package ch.galsarel.signalsweeper

import androidx.annotation.ColorRes

/** Colore semantico per livello: vicino = caldo, lontano = freddo. */
@ColorRes
fun rssiToneRes(rssi: Int): Int = when {
    // Thresholds are checked from strongest down: −60 gives warn, and −90 gives text_muted.
    rssi >= -50 -> R.color.danger
    rssi >= -65 -> R.color.warn
    rssi >= -80 -> R.color.signal_mid
    else -> R.color.text_muted
}
