/*
 * Unit checks of the small rule objects. They cover the security label parsed from capability
 * tokens, the band taken from frequency, vendor lookup for Wi-Fi prefixes and BLE company ids,
 * tracker detection from advertising data, the rssi-to-proximity mapping and the theme cycle.
 * VendorLookup loads its tables asynchronously, so the test polls isLoaded before querying it.
 */
package ch.galsarel.signalsweeper

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** WifiParsers, VendorLookup, TrackerDetector, Proximity and the ThemePrefs cycle. */
@RunWith(RobolectricTestRunner::class)
class RulesTest {

    @Test
    fun securityComesFromTheCapabilityTokens() {
        // Mixed PSK and SAE give the combined WPA2/WPA3 label, EAP gives Enterprise, and a null
        // capability string gives an empty label.
        val cases = mapOf(
            "[WPA2-PSK-CCMP][RSN-PSK-CCMP][ESS]" to "WPA2",
            "[RSN-PSK+SAE-CCMP][ESS]" to "WPA2/WPA3",
            "[RSN-SAE-CCMP][ESS]" to "WPA3",
            "[WPA2-EAP-CCMP][RSN-EAP-CCMP]" to "Enterprise",
            "[WPA-PSK-TKIP][ESS]" to "WPA",
            "[OWE][ESS]" to "OWE",
            "[WEP][ESS]" to "WEP",
            "[ESS]" to WifiParsers.OPEN,
            null to ""
        )
        assertEquals(cases, cases.mapValues { WifiParsers.security(it.key) })
    }

    @Test
    fun bandComesFromTheFrequency() {
        // 60480 MHz falls outside the three known bands and gives an empty string.
        assertEquals(
            listOf("2.4 GHz", "5 GHz", "6 GHz", ""),
            listOf(2412, 5180, 5955, 60480).map { WifiParsers.band(it) }
        )
    }

    @Test
    fun vendorTablesMatchTheLongestOuiPrefixAndBleCompanyIds() {
        val vendors = VendorLookup(RuntimeEnvironment.getApplication())
        vendors.loadAsync {}
        while (!vendors.isLoaded) Thread.sleep(5)
        // 20:85:93:B1 matches while 20:85:93:A1 does not, so the shared shorter prefix alone is no
        // entry. Lookup ignores case, and a two-octet address yields nothing.
        assertEquals(
            listOf("TELEPLATFORMS", "IOG Products LLC", "", "Espressif Inc.", ""),
            listOf("70:B3:D5:F2:F1:23", "20:85:93:B1:23:45", "20:85:93:A1:23:45", "24:0a:c4:00:00:01", "24:0A")
                .map { vendors.wifiVendor(it) }
        )
        // An unknown company id falls back to its hex digits, and -1 gives an empty string.
        assertEquals(listOf("Tile, Inc.", "1234", ""), listOf(0x067C, 0x1234, -1).map { vendors.bleCompanyName(it) })
    }

    @Test
    fun trackerKindsComeFromTheirAdvertisedMarks() {
        val none = emptyMap<Int, ByteArray>()
        // Under company 0x4C the first data byte decides: 0x12 gives FIND_MY and 0x10 gives
        // nothing.
        assertEquals(TrackerKind.FIND_MY, TrackerDetector.detect(mapOf(0x4C to byteArrayOf(0x12)), emptySet(), none))
        assertNull(TrackerDetector.detect(mapOf(0x4C to byteArrayOf(0x10)), emptySet(), none))
        assertEquals(TrackerKind.TILE, TrackerDetector.detect(none, setOf(0xFEED), none))
        assertEquals(TrackerKind.SMARTTAG, TrackerDetector.detect(none, setOf(0xFD5A), none))
        // Service data under 0xFEAA counts as FMDN with 0x40 but not with 0x10.
        assertEquals(TrackerKind.FMDN, TrackerDetector.detect(none, emptySet(), mapOf(0xFEAA to byteArrayOf(0x40))))
        assertNull(TrackerDetector.detect(none, emptySet(), mapOf(0xFEAA to byteArrayOf(0x10))))
    }

    @Test
    fun proximityMapsRssiOntoRatioAndInterval() {
        assertEquals(0.5, Proximity.ratio(-65), 1e-9)
        assertEquals(35.0 / 55, Proximity.ratio(-65, Proximity.TOP_MIN), 1e-9)
        // -20 already reaches the 1.0 ceiling. A strong -30 gives a 120 ms interval and -110 gives
        // 1500 ms.
        assertEquals(1.0, Proximity.ratio(-20), 1e-9)
        assertEquals(120L, Proximity.intervalMs(-30))
        assertEquals(1500L, Proximity.intervalMs(-110))
    }

    @Test
    fun themeCyclesSystemLightDark() {
        val app = RuntimeEnvironment.getApplication()
        // A fresh app has no saved theme and reports system. Calling next then steps through
        // light, dark and back to system.
        assertEquals("system", ThemePrefs.mode(app))
        assertEquals(listOf("light", "dark", "system"), List(3) { ThemePrefs.next(app) })
    }
}
