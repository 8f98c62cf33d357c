/*
 * Exercises DeviceStore's row building directly from its devices map, with no scanning involved.
 * The wifi and ble helpers build a SignalDevice and put it into store.devices under its id. Each
 * test sets up that state, then calls buildRows, prune, membersOf or resolve against the fixed
 * clock now. Together the tests pin down grouping keys, staleness, near hysteresis, sort order,
 * filters, the new-device counter and pruning.
 */
package ch.galsarel.signalsweeper

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class DeviceStoreTest {
    private val now = 1_000_000L
    private val store = DeviceStore()

    /**
     * The defaults are WPA2 security, the 2.4 GHz band and lastSeen = now, so a device is fresh
     * unless seen is moved back.
     */
    private fun wifi(id: String, name: String, rssi: Int, security: String = "WPA2", seen: Long = now) =
        SignalDevice(id, name, SignalType.WIFI, rssi, security = security, band = "2.4 GHz", lastSeen = seen)
            .also { store.devices[id] = it }

    private fun ble(id: String, rssi: Int, seen: Long = now) =
        SignalDevice(id, "<unknown>", SignalType.BLE, rssi, lastSeen = seen).also { store.devices[id] = it }

    @Test
    fun wifiGroupsBySsidAndSecurityButHiddenNetworksStandAlone() {
        wifi("a", "Home", -70)
        wifi("b", "Home", -50, seen = now - 50_000)
        wifi("c", "Home", -80, security = WifiParsers.OPEN)
        wifi("h1", DeviceStore.HIDDEN, -90)
        wifi("h2", DeviceStore.HIDDEN, -91)
        val rows = store.buildRows(now).associateBy { it.key }
        // Named networks share one row keyed by "wifi:" plus SSID and security, so the open copy
        // of Home gets a row of its own. Hidden networks are never grouped and keep their device
        // id as key.
        assertEquals(setOf("wifi:Home|WPA2", "wifi:Home|Aperta", "h1", "h2"), rows.keys)
        val home = rows.getValue("wifi:Home|WPA2")
        // The row takes its id from a, the fresh member, even though b is stronger: b is 50 s old
        // and past the Wi-Fi stale limit. bandDetails still lists both members, strongest first.
        assertEquals("a", home.id)
        assertFalse(home.stale)
        assertEquals("2.4 GHz -50dBm · 2.4 GHz -70dBm", home.bandDetails)
        // A group with a single member shows no per-band breakdown.
        assertEquals("", rows.getValue("wifi:Home|Aperta").bandDetails)
        assertTrue(rows.getValue("h1").hidden && rows.getValue("h1").name.isEmpty())

        // Once every member is older than the Wi-Fi limit, the whole row turns stale.
        store.devices.getValue("a").lastSeen = now - 50_000
        assertTrue(store.buildRows(now).single { it.key == "wifi:Home|WPA2" }.stale)
    }

    @Test
    fun nearHasHysteresisPerType() {
        val w = wifi("w", "Net", -60)
        val b = ble("b", -76)
        // Re-runs buildRows each time, so every check sees the rssi values set just before it.
        fun near() = store.buildRows(now).associate { it.key to it.near }
        assertEquals(mapOf("wifi:Net|WPA2" to true, "b" to false), near())
        // The same rssi gives different answers depending on the earlier state, so the store
        // remembers each row's near flag between calls. Once near, Wi-Fi holds through -65 and
        // drops at -66, and -61 afterwards is not enough to come back. BLE becomes near at -75,
        // holds at -80 and drops at -81.
        w.rssi = -65; b.rssi = -75
        assertEquals(mapOf("wifi:Net|WPA2" to true, "b" to true), near())
        w.rssi = -66; b.rssi = -80
        assertEquals(mapOf("wifi:Net|WPA2" to false, "b" to true), near())
        w.rssi = -61; b.rssi = -81
        assertEquals(mapOf("wifi:Net|WPA2" to false, "b" to false), near())
    }

    @Test
    fun rowsSortByNearSuspicionNewAndRssiWithGroupStarts() {
        // Known at -90 and Near at -40 form the baseline, so Fresh, ESP_1 and Zed are new, which
        // gives newCount 3.
        store.baseline = Baseline.from(listOf(wifi("known", "Known", -90), wifi("near", "Near", -40)), now)
        wifi("new", "Fresh", -85)
        wifi("esp", "ESP_1", -95)
        wifi("weak", "Zed", -99)
        val rows = store.buildRows(now)
        // Near leads as the only near row. Suspicious ESP_1 comes next. New Fresh precedes the new
        // but weaker Zed, and the baseline device Known comes last even though it is stronger than
        // Zed.
        assertEquals(listOf("Near", "ESP_1", "Fresh", "Zed", "Known"), rows.map { it.name })
        // groupStart marks the first row of each section: Near opens the near section and ESP_1
        // the farther one.
        assertEquals(listOf(true, true, false, false, false), rows.map { it.groupStart })
        assertEquals(3, store.newCount)
    }

    @Test
    fun filtersLimitRowsButNewCountCountsAll() {
        store.baseline = Baseline.from(listOf(wifi("known", "Known", -50)), now)
        wifi("new", "Fresh", -50)
        wifi("esp", "ESP_1", -50)
        // onlyNew keeps Fresh and ESP_1, onlySuspects keeps ESP_1, and both filters together keep
        // their intersection.
        assertEquals(listOf("ESP_1", "Fresh"), store.buildRows(now, onlyNew = true).map { it.name })
        assertEquals(listOf("ESP_1"), store.buildRows(now, onlySuspects = true).map { it.name })
        assertEquals(listOf("ESP_1"), store.buildRows(now, onlyNew = true, onlySuspects = true).map { it.name })
        // The first row left after filtering still opens its section.
        assertTrue(store.buildRows(now, onlyNew = true).first().groupStart)
        // newCount ignores the filters and counts every new device.
        assertEquals(2, store.newCount)
        // Without a baseline nothing is new, so onlyNew empties the list and newCount falls to 0.
        store.baseline = null
        assertTrue(store.buildRows(now, onlyNew = true).isEmpty())
        assertEquals(0, store.newCount)
    }

    @Test
    fun pruneDropsDevicesUnheardForMoreThanFiveMinutes() {
        // A device exactly PRUNE_AFTER_MS old survives, while one a millisecond older is dropped.
        wifi("kept", "A", -50, seen = now - DeviceStore.PRUNE_AFTER_MS)
        ble("gone", -50, seen = now - DeviceStore.PRUNE_AFTER_MS - 1)
        store.prune(now)
        assertEquals(setOf("kept"), store.devices.keys)
    }

    @Test
    fun resolvePicksTheStrongestFreshMemberAndFallsBackToStaleOnes() {
        val strongStale = wifi("a", "Home", -40, seen = now - 60_000)
        val fresh = wifi("b", "Home", -70)
        wifi("c", "Home", -60, security = "WPA3")
        // The WPA3 copy of Home has its own key, so only a and b are members.
        assertEquals(2, store.membersOf("wifi:Home|WPA2").size)
        // resolve prefers the fresh b over the stronger but stale a.
        assertSame(fresh, store.resolve("wifi:Home|WPA2", now))
        // A minute later both members are stale, so resolve falls back to the strongest one, a.
        assertSame(strongStale, store.resolve("wifi:Home|WPA2", now + 60_000))
        // A plain device id resolves to that device.
        assertSame(strongStale, store.resolve("a", now))
        // A group key built on the hidden placeholder has no members, and neither does an unknown
        // key.
        assertTrue(store.membersOf("wifi:${DeviceStore.HIDDEN}|WPA2").isEmpty() && store.membersOf("x").isEmpty())
        assertNull(store.resolve("wifi:Away|WPA2", now))
    }
}
