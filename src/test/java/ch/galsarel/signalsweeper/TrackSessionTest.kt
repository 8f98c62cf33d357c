/*
 * Unit tests pin down TrackSession's windowing, smoothing, scale, freshness and trend with
 * hand-picked timestamps and readings.
 */
package ch.galsarel.signalsweeper

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class TrackSessionTest {
    private val device = SignalDevice("x", "n", SignalType.BLE, -70)

    /**
     * Every call mutates and feeds the same device object.
     */
    private fun TrackSession.seen(t: Long, rssi: Int) = feed(device.apply { lastSeen = t; rawRssi = rssi })

    @Test
    fun feedKeepsSixtySecondsOfNewerSamplesAndSmooths() {
        val s = TrackSession("x", SignalType.BLE)
        assertNull(s.level())
        s.seen(1_000, -70)
        // The repeated timestamp 1000 is dropped, which is why the peak later is -60 and not -40;
        // null adds nothing.
        s.seen(1_000, -40)
        s.feed(null)
        assertEquals(1, s.samples.size)
        s.seen(2_000, -60)
        assertEquals(-66, s.smoothedRssi())
        assertEquals(-60, s.peak)
        // At 62000 the 60 s window keeps the sample at 2000 and drops the one at 1000.
        s.seen(62_000, -60)
        assertEquals(listOf(2_000L, 62_000L), s.samples.map { it.t })
    }

    @Test
    fun scaleTopFollowsTheSmoothedPeakWithinItsBounds() {
        val s = TrackSession("x", SignalType.BLE)
        assertEquals(-30, s.scaleTop())
        s.seen(1, -80)
        assertEquals(-45, s.scaleTop())
        // 20/55 is -80 above -100, divided by the top -45 above -100.
        assertEquals(20.0 / 55, s.level()!!, 1e-9)
        (2L..4L).forEach { s.seen(it, -10) }
        assertEquals(-30, s.scaleTop())
    }

    @Test
    fun freshnessDependsOnType() {
        val ble = TrackSession("x", SignalType.BLE)
        assertFalse(ble.isFresh(0))
        ble.seen(1_000, -50)
        // BLE freshness ends exactly 5 s after last seen.
        assertTrue(ble.isFresh(6_000))
        assertFalse(ble.isFresh(6_001))
        val wifi = TrackSession("x", SignalType.WIFI)
        wifi.seen(1_000, -50)
        assertTrue(wifi.isFresh(46_000))
    }

    @Test
    fun trendComparesTheLastFourSecondsWithThePreviousFour() {
        val s = TrackSession("x", SignalType.BLE)
        s.seen(1_000, -70)
        s.seen(5_500, -66)
        assertEquals(1, s.trend(6_000))
        // The sample at 5500 sits on the boundary and counts as older, leaving the newer window
        // empty, so 0; -69 at 9000 then reads as falling.
        assertEquals(0, s.trend(9_500))
        s.seen(9_000, -69)
        assertEquals(-1, s.trend(9_500))
        assertEquals(0, TrackSession("y", SignalType.BLE).trend(0))
    }
}
