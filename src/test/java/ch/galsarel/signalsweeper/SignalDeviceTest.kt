/*
 * Checks the per-reading state of SignalDevice: rssi smoothing, the rssi history and its ordering
 * rule, the sign of the trend, and staleness per type. The device helper seeds the history with
 * the first reading.
 */
package ch.galsarel.signalsweeper

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class SignalDeviceTest {
    private fun device(type: SignalType, rssi: Int, seen: Long = 0) =
        SignalDevice("x", "n", type, rssi, lastSeen = seen).apply { rssiHistory.add(rssi) }

    @Test
    fun bleIsSmoothedFasterOnJumpsWhileWifiStaysRaw() {
        val ble = device(SignalType.BLE, -70)
        // BLE smoothing moves -70 toward -65 only to -68, but a bigger jump from -68 to -58 moves
        // it to -61, so larger jumps are followed faster. rawRssi keeps the unsmoothed value.
        ble.updateRssi(-65, 1)
        assertEquals(-68, ble.rssi)
        ble.updateRssi(-58, 2)
        assertEquals(-61, ble.rssi)
        assertEquals(-58, ble.rawRssi)
        val wifi = device(SignalType.WIFI, -70)
        wifi.updateRssi(-40, 1)
        assertEquals(-40, wifi.rssi)
    }

    @Test
    fun outOfOrderSamplesUpdateRssiButNotHistoryAndHistoryKeepsTwenty() {
        val d = device(SignalType.WIFI, -70, seen = 100)
        // A sample no newer than lastSeen still sets rssi but is not added to the history.
        d.updateRssi(-50, 100)
        assertEquals(-50, d.rssi)
        assertEquals(listOf(-70), d.rssiHistory)
        assertEquals(100L, d.lastSeen)
        // After thirty more samples, only the latest twenty remain.
        for (t in 1..30) d.updateRssi(-t, 100L + t)
        assertEquals((11..30).map { -it }, d.rssiHistory)
    }

    @Test
    fun trendComparesTheNewerHalfWithTheOlderByMoreThanTwoDb() {
        val d = device(SignalType.WIFI, -70)
        d.rssiHistory.addAll(listOf(-70, -70))
        assertEquals(0, d.trend())
        d.rssiHistory.addAll(listOf(-66, -66))
        // The newer half of -70, -70, -70, -66, -66 is more than 2 dB stronger than the older
        // half, so the trend is rising.
        assertEquals(1, d.trend())
        d.rssiHistory.clear()
        d.rssiHistory.addAll(listOf(-60, -60, -63, -63))
        assertEquals(-1, d.trend())
        // A gap of exactly 2 dB between the halves is not enough, so the trend goes back to 0.
        d.rssiHistory.replaceAll { if (it == -63) -62 else it }
        assertEquals(0, d.trend())
    }

    @Test
    fun staleAfter45SecondsForWifiAnd15ForBle() {
        // Wi-Fi turns stale only past 45,000 ms and BLE past 15,000 ms. The boundary itself still
        // counts as fresh.
        assertFalse(device(SignalType.WIFI, -50).isStale(45_000))
        assertTrue(device(SignalType.WIFI, -50).isStale(45_001))
        assertFalse(device(SignalType.BLE, -50).isStale(15_000))
        assertTrue(device(SignalType.BLE, -50).isStale(15_001))
    }
}
