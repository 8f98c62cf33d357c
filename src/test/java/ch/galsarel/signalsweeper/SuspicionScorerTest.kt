/*
 * Pins down SuspicionScorer's rules through its reasons list, score and level. The wifi helper
 * builds a WPA2 device at -80 with no vendor. reasons scores it as not known, with siblings
 * standing for the other networks that share its SSID.
 */
package ch.galsarel.signalsweeper

import ch.galsarel.signalsweeper.SuspicionReason.ESPRESSIF
import ch.galsarel.signalsweeper.SuspicionReason.HIDDEN_STRONG
import ch.galsarel.signalsweeper.SuspicionReason.NEW_IN_BASELINE
import ch.galsarel.signalsweeper.SuspicionReason.OPEN_NETWORK
import ch.galsarel.signalsweeper.SuspicionReason.STRONG_SIGNAL
import ch.galsarel.signalsweeper.SuspicionReason.SUSPICIOUS_SSID
import ch.galsarel.signalsweeper.SuspicionReason.TRACKER_TILE
import ch.galsarel.signalsweeper.SuspicionReason.TWIN_OPEN
import ch.galsarel.signalsweeper.SuspicionReason.TWIN_VENDOR
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class SuspicionScorerTest {
    private fun wifi(name: String, rssi: Int = -80, security: String = "WPA2", vendor: String = "") =
        SignalDevice("x", name, SignalType.WIFI, rssi, manufacturer = vendor, security = security)

    private fun reasons(d: SignalDevice, siblings: List<SignalDevice> = emptyList(), isNew: Boolean = false) =
        SuspicionScorer.score(d, siblings, known = false, isNew = isNew).reasons

    @Test
    fun eachWifiRuleGivesItsReason() {
        // Each device here triggers exactly one rule, so each reason shows up alone.
        assertEquals(listOf(OPEN_NETWORK), reasons(wifi("Cafe", security = WifiParsers.OPEN)))
        assertEquals(listOf(SUSPICIOUS_SSID), reasons(wifi("My PineApple")))
        assertEquals(listOf(ESPRESSIF), reasons(wifi("Plug", vendor = "Espressif Inc.")))
        // A hidden network counts at -60 but not at -61. Being open adds no OPEN_NETWORK reason
        // for a hidden one.
        assertEquals(listOf(HIDDEN_STRONG), reasons(wifi("<hidden>", rssi = -60, security = WifiParsers.OPEN)))
        assertEquals(emptyList<SuspicionReason>(), reasons(wifi("<hidden>", rssi = -61)))
        val twins = listOf(wifi("Home", security = WifiParsers.OPEN, vendor = "B"), wifi("Home", security = ""))
        // Siblings that differ in security and vendor give both twin reasons, with TWIN_OPEN
        // first.
        assertEquals(listOf(TWIN_OPEN, TWIN_VENDOR), reasons(wifi("Home", vendor = "A"), twins))
        // A WPA network with a WPA2 sibling of the same empty vendor raises nothing.
        assertEquals(emptyList<SuspicionReason>(), reasons(wifi("Home", security = "WPA"), listOf(wifi("Home"))))
        val tile = SignalDevice("t", "Tag", SignalType.BLE, -80, tracker = TrackerKind.TILE)
        assertEquals(listOf(TRACKER_TILE), reasons(tile))
    }

    @Test
    fun ssidPrefixesCountOnlyAtTheStart() {
        // The ESP_ prefix counts only at the start, while KeyLogger is still matched after other
        // words.
        assertTrue(SuspicionScorer.suspiciousSsid("ESP_12"))
        assertFalse(SuspicionScorer.suspiciousSsid("my-esp32"))
        assertTrue(SuspicionScorer.suspiciousSsid("office KeyLogger"))
    }

    @Test
    fun strongAndNewOnlyAddOnTopOfAnotherReason() {
        // A strong signal and being new add nothing on their own.
        assertEquals(emptyList<SuspicionReason>(), reasons(wifi("Home", rssi = -40), isNew = true))
        val s = SuspicionScorer.score(wifi("Cafe", -55, WifiParsers.OPEN), emptyList(), known = false, isNew = true)
        // An open network that is also strong and new collects all three reasons for a score of
        // 50, which is MEDIUM.
        assertEquals(listOf(OPEN_NETWORK, STRONG_SIGNAL, NEW_IN_BASELINE), s.reasons)
        assertEquals(50, s.score)
        assertEquals(SuspicionLevel.MEDIUM, s.level)
    }

    @Test
    fun knownDevicesAreSkippedAndTheScoreIsCapped() {
        val esp = wifi("ESP_cam", security = WifiParsers.OPEN, vendor = "Espressif Inc.")
        // A known device scores Suspicion.NONE whatever its traits.
        assertEquals(Suspicion.NONE, SuspicionScorer.score(esp, emptyList(), known = true, isNew = true))
        val s = SuspicionScorer.score(esp, listOf(wifi("ESP_cam")), known = false, isNew = false)
        // An open ESP network on Espressif hardware, with a sibling, reaches the cap of 100 and is
        // HIGH.
        assertEquals(100, s.score)
        assertEquals(SuspicionLevel.HIGH, s.level)
        // 29 is still LOW, 30 is the first MEDIUM score and 60 is HIGH.
        assertEquals(SuspicionLevel.LOW, Suspicion(29, emptyList()).level)
        assertEquals(SuspicionLevel.MEDIUM, Suspicion(30, emptyList()).level)
        assertEquals(SuspicionLevel.HIGH, Suspicion(60, emptyList()).level)
    }
}
