/*
 * Emits short beeps, vibrations or both on the handler's thread, spaced by
 * Proximity.intervalForRatio for the current level. start creates the ToneGenerator and posts
 * tick. Each tick rereads the three callbacks, emits feedback and reposts itself. The loop
 * continues until stop clears running, drops pending ticks and releases the tone.
 */
package ch.galsarel.signalsweeper

import android.content.Context
import android.media.AudioManager
import android.media.ToneGenerator
import android.os.Handler
import android.os.VibrationEffect
import android.os.Vibrator

/**
 * Feedback di prossimità: bip e/o vibrazione ripetuti con cadenza data da
 * [Proximity.intervalForRatio]. Livello e attivazione di suono e vibrazione
 * arrivano dalle callback, rilette a ogni battito.
 */
internal class ProximityBeeper(
    context: Context,
    private val handler: Handler,
    /** Livello di prossimità 0..1, oppure null = nessun feedback (si riprova dopo 500 ms). */
    private val level: () -> Double?,
    private val soundOn: () -> Boolean,
    private val vibrateOn: () -> Boolean,
) {
    private val vibrator: Vibrator? = context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
    private var tone: ToneGenerator? = null
    private val tones = intArrayOf(
        ToneGenerator.TONE_DTMF_1,
        ToneGenerator.TONE_DTMF_5,
        ToneGenerator.TONE_DTMF_9,
        ToneGenerator.TONE_DTMF_D,
    )
    private var running = false

    private val tick = object : Runnable {
        override fun run() {
            // A tick that was already dispatched when stop ran sees running false here and does
            // not repost.
            if (!running) return
            val ratio = level()
            val interval = if (ratio == null) 500L else {
                if (soundOn()) {
                    // Example: ratio 0.7 gives 0.7 × 3 = 2.1, which truncates to index 2
                    // (TONE_DTMF_9). coerceIn keeps ratios outside 0..1 inside the four tones.
                    val idx = (ratio * (tones.size - 1)).toInt().coerceIn(0, tones.size - 1)
                    // tone is null if creation failed in start, and sound is then skipped without
                    // error.
                    tone?.startTone(tones[idx], 40)
                }
                if (vibrateOn()) vibrator?.vibrate(VibrationEffect.createOneShot(30, VibrationEffect.DEFAULT_AMPLITUDE))
                Proximity.intervalForRatio(ratio)
            }
            handler.postDelayed(this, interval)
        }
    }

    fun start() {
        // Without this guard a second start would post a second tick loop and double the pulse
        // rate.
        if (running) return
        running = true
        // If the generator cannot be created, the beeper still runs, with vibration only.
        tone = try { ToneGenerator(AudioManager.STREAM_MUSIC, 70) } catch (_: RuntimeException) { null }
        handler.post(tick)
    }

    fun stop() {
        running = false
        handler.removeCallbacks(tick)
        tone?.release()
        tone = null
    }
}
