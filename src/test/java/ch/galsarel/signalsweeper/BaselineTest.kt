/*
 * Checks Baseline on its own: membership lookup, merging new devices into a saved snapshot, and
 * JSON round-trips that reject bad input. All three tests share one baseline, saved at time 7,
 * that holds one Wi-Fi access point and two BLE devices.
 */
package ch.galsarel.signalsweeper

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class BaselineTest {
    private val ap = SignalDevice("aa:bb", "Home", SignalType.WIFI, -50)
    private val tag = SignalDevice("11:22", "Tag", SignalType.BLE, -50, mfgId = 0x4C)
    /**
     * The third entry is a BLE device with the placeholder name "<unknown>". It lets the
     * membership test show that such a name with the same mfgId does not count as a match.
     */
    private val baseline = Baseline.from(listOf(ap, tag, SignalDevice("33:44", "<unknown>", SignalType.BLE, -50, mfgId = 6)), 7L)

    @Test
    fun containsMatchesIdsPerTypeIgnoringCaseAndNamedBleSignatures() {
        // Wi-Fi ids match regardless of case and ignore the name, but only within the same type,
        // so the same id heard over BLE is not known.
        assertTrue(baseline.contains(SignalDevice("AA:BB", "Other", SignalType.WIFI, -70)))
        assertFalse(baseline.contains(SignalDevice("aa:bb", "Home", SignalType.BLE, -70)))
        // A BLE device at a new address still matches when its name and mfgId equal a saved entry.
        // Changing only the mfgId breaks the match.
        assertTrue(baseline.contains(SignalDevice("99:99", "Tag", SignalType.BLE, -70, mfgId = 0x4C)))
        assertFalse(baseline.contains(SignalDevice("99:99", "Tag", SignalType.BLE, -70, mfgId = 0x75)))
        assertFalse(baseline.contains(SignalDevice("99:98", "<unknown>", SignalType.BLE, -70, mfgId = 6)))
        // A known SSID on an unknown id is not in the baseline, because Wi-Fi entries match by id
        // alone.
        assertFalse(baseline.contains(SignalDevice("99:97", "Home", SignalType.WIFI, -70)))
    }

    @Test
    fun withAddedSkipsKnownDevicesAndKeepsTheSnapshotTime() {
        val more = baseline.withAdded(listOf(ap, SignalDevice("99:99", "Tag", SignalType.BLE, -1, mfgId = 0x4C),
            SignalDevice("cc:dd", "Office", SignalType.WIFI, -60)))
        // Three saved devices plus Office give 4. ap repeats a saved id and the BLE "Tag" repeats
        // a saved name and mfgId signature, so both are skipped.
        assertEquals(4, more.size)
        assertEquals(7L, more.savedAt)
    }

    @Test
    fun jsonRoundTripsAndMalformedJsonGivesNull() {
        val back = Baseline.fromJson(baseline.toJson())!!
        assertEquals(baseline.entries, back.entries)
        assertEquals(7L, back.savedAt)
        assertNull(Baseline.fromJson("{not json"))
        // An unknown type name yields null rather than a partial baseline, and so does a missing
        // savedAt.
        assertNull(Baseline.fromJson("""{"savedAt":1,"entries":[{"t":"RADIO","id":"x","n":"","m":-1}]}"""))
        assertNull(Baseline.fromJson("""{"entries":[]}"""))
    }
}
