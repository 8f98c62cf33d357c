/*
 * Runs the app from launch through a sweep. It covers the idle start screen, the permission and
 * radio checks behind Start, the lifetime of the BLE scan callback, and how Wi-Fi results and BLE
 * advertisements turn into rows. Wi-Fi data arrives through wifiScan, which sets the shadowed scan
 * results and sends the results broadcast. BLE data arrives through advertise, which calls the
 * single registered ScanCallback. Each delivery settles the main looper before the rows or bound
 * views are read.
 */
package ch.galsarel.signalsweeper

import android.bluetooth.BluetoothManager
import android.content.pm.PackageManager
import android.location.LocationManager
import android.provider.Settings
import android.view.View
import androidx.core.content.ContextCompat
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Jobs 1 to 4: the start, a sweep, and Wi-Fi and BLE results into the list. */
@RunWith(RobolectricTestRunner::class)
class ScanJobsTest {

    @Test
    fun startShowsToolbarMenuStartButtonCountersAndEmptyHint() {
        val a = launchApp().get()
        val menu = a.findViewById<MaterialToolbar>(R.id.toolbar).menu
        // The toolbar has five actions, and only-new starts disabled because no baseline exists
        // yet.
        assertEquals(5, menu.size())
        assertEquals("Theme: system", menu.findItem(R.id.action_theme).title.toString())
        assertFalse(menu.findItem(R.id.action_only_new).isEnabled)
        val root = a.window.decorView
        assertEquals("Start", root.text(R.id.buttonToggle))
        assertEquals("0", root.text(R.id.textDevices))
        // The closest field shows a dash until a signal is heard.
        assertEquals("–", root.text(R.id.textClosest))
        assertFalse(root.shown(R.id.cardNew))
        assertTrue(root.shown(R.id.textEmpty))
        assertFalse(root.shown(R.id.panelTrack))
        assertTrue(rows(a).isEmpty())
    }

    @Test
    fun refusedPermissionShowsToastAndDoesNotSweep() {
        val a = launchApp().get()
        // The click asks for permissions. Denying every one shows a toast and leaves the button at
        // Start.
        a.findViewById<View>(R.id.buttonToggle).performClick()
        val request = shadowOf(a).lastRequestedPermission
        a.onRequestPermissionsResult(
            request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED }
        )
        assertEquals(a.getString(R.string.toast_perm_needed), ShadowToast.getTextOfLatestToast())
        assertEquals("Start", a.window.decorView.text(R.id.buttonToggle))
    }

    @Test
    fun locationOffOpensSettingsAndRadioOffWarnsButSweeps() {
        val a = launchApp().get()
        radiosReady(a)
        // Location off blocks the sweep and opens the location settings screen instead.
        shadowOf(a.getSystemService(LocationManager::class.java)).setLocationEnabled(false)
        a.findViewById<View>(R.id.buttonToggle).performClick()
        assertEquals(a.getString(R.string.toast_location_off), ShadowToast.getTextOfLatestToast())
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(a).nextStartedActivity.action)
        assertEquals("Start", a.window.decorView.text(R.id.buttonToggle))

        shadowOf(a.getSystemService(LocationManager::class.java)).setLocationEnabled(true)
        // Bluetooth off only warns: the sweep still starts, just without BLE.
        shadowOf(a.getSystemService(BluetoothManager::class.java).adapter).setEnabled(false)
        a.findViewById<View>(R.id.buttonToggle).performClick()
        assertEquals("Bluetooth off: the sweep is partial", ShadowToast.getTextOfLatestToast())
        assertEquals("Stop", a.window.decorView.text(R.id.buttonToggle))
    }

    @Test
    fun startAndStopDriveTheBleScanAndTheButton() {
        val a = sweeping().get()
        val button = a.findViewById<MaterialButton>(R.id.buttonToggle)
        val scanner = a.getSystemService(BluetoothManager::class.java).adapter.bluetoothLeScanner
        // A running sweep holds exactly one BLE callback and a stop-coloured button. Stop removes
        // the callback and restores the primary colour.
        assertEquals(1, shadowOf(scanner).scanCallbacks.size)
        assertEquals("Stop", button.text.toString())
        assertEquals(ContextCompat.getColor(a, R.color.stop_fill), button.backgroundTintList!!.defaultColor)

        button.performClick()
        assertTrue(shadowOf(scanner).scanCallbacks.isEmpty())
        assertEquals("Start", button.text.toString())
        assertEquals(ContextCompat.getColor(a, R.color.primary), button.backgroundTintList!!.defaultColor)
    }

    @Test
    fun wifiAccessPointsGroupBySsidAndSecurity() {
        val a = sweeping().get()
        // The two Home access points share SSID and security and merge into one row. The two
        // hidden ones stay apart, so four results give three rows.
        wifiScan(
            a,
            ap("Home", "24:0A:C4:00:00:01", "[WPA2-PSK-CCMP][RSN-PSK-CCMP][ESS]", -50, 2437),
            ap("Home", "24:0A:C4:00:00:02", "[WPA2-PSK-CCMP][RSN-PSK-CCMP][ESS]", -60, 5180),
            ap("", "11:22:33:44:55:01", "[ESS]", -70, 2412),
            ap("", "11:22:33:44:55:02", "[ESS]", -71, 2412)
        )
        val home = rows(a).single { it.name == "Home" }
        // The merged row lists its members strongest first, each with its own band.
        assertEquals("2.4 GHz -50dBm · 5 GHz -60dBm", home.bandDetails)
        assertEquals(2, rows(a).count { it.hidden })
        assertEquals(3, rows(a).size)
        val details = rowView(a, rows(a).indexOf(home)).text(R.id.textDetails)
        // A grouped row leaves the bssid out of its details, unlike a single network.
        assertEquals("Espressif Inc.  ·  WPA2  ·  2.4 GHz -50dBm · 5 GHz -60dBm", details)
        // The device counter counts access points, 4, not rows. Closest shows the strongest
        // reading.
        assertEquals("4", a.window.decorView.text(R.id.textDevices))
        assertEquals("-50 dBm", a.window.decorView.text(R.id.textClosest))
        assertFalse(a.window.decorView.shown(R.id.textEmpty))
    }

    @Test
    fun wifiRowShowsVendorSecurityBandEspressifReasonAndOpenBadge() {
        val a = sweeping().get()
        wifiScan(
            a,
            ap("Cam", "24:0A:C4:12:34:56", "[WPA2-PSK-CCMP][RSN-PSK-CCMP][ESS]", -80, 2437),
            ap("Cafe", "00:11:22:33:44:55", "[ESS]", -85, 5180)
        )
        val cam = rowView(a, rows(a).indexOfFirst { it.name == "Cam" })
        // A single network's details show its bssid, vendor, security and band, and Espressif
        // hardware adds its own reason.
        assertEquals("24:0A:C4:12:34:56  ·  Espressif Inc.  ·  WPA2  ·  2.4 GHz", cam.text(R.id.textDetails))
        assertEquals("Espressif chip", cam.text(R.id.textReasons))
        assertFalse(cam.shown(R.id.textOpen))
        val cafe = rowView(a, rows(a).indexOfFirst { it.name == "Cafe" })
        // An open network gets the textOpen badge and shows Open as its security.
        assertTrue(cafe.shown(R.id.textOpen))
        assertEquals("00:11:22:33:44:55  ·  Open  ·  5 GHz", cafe.text(R.id.textDetails))
    }

    @Test
    fun bleAdvertisersGetVendorTrackerKindAndName() {
        val a = sweeping().get()
        // The adapter is renamed before the sweep is stopped and started again. The advertiser
        // carrying that same name is then missing from the list, which leaves four rows.
        a.getSystemService(BluetoothManager::class.java).adapter.name = "My phone"
        a.findViewById<View>(R.id.buttonToggle).performClick()
        a.findViewById<View>(R.id.buttonToggle).performClick()
        // Company id 0x004C in the manufacturer data gives Apple, Inc. as the manufacturer.
        advertise(a, "AA:00:00:00:00:01", -60, adv(mfg = 0x004C to byteArrayOf(0x12, 0x19)))
        advertise(a, "AA:00:00:00:00:02", -61, adv(name = "Tag", uuid = 0xFEED))
        advertise(a, "AA:00:00:00:00:03", -62, adv(uuid = 0xFD5A))
        advertise(a, "AA:00:00:00:00:04", -63, adv(serviceData = 0xFEAA to byteArrayOf(0x41)))
        advertise(a, "AA:00:00:00:00:05", -64, adv(name = "My phone"))
        val byId = rows(a).associateBy { it.id }
        assertEquals(4, byId.size)
        assertEquals("Apple, Inc.", byId.getValue("AA:00:00:00:00:01").manufacturer)
        // Each tracker kind becomes the first suspicion reason of its row.
        assertEquals(
            listOf(SuspicionReason.TRACKER_FIND_MY, SuspicionReason.TRACKER_TILE,
                SuspicionReason.TRACKER_SMARTTAG, SuspicionReason.TRACKER_FMDN),
            (1..4).map { byId.getValue("AA:00:00:00:00:0$it").suspicion.reasons.first() }
        )
        assertEquals("Tag", byId.getValue("AA:00:00:00:00:02").name)
        val unnamed = rowView(a, rows(a).indexOfFirst { it.id == "AA:00:00:00:00:03" })
        // A BLE device without a name is shown as Unnamed with the BLE type label.
        assertEquals("Unnamed", unnamed.text(R.id.textName))
        assertEquals("BLE", unnamed.text(R.id.textType))
    }

    @Test
    fun sixteenBitUuidsAreReadOnlyFromTheBluetoothBase() {
        val a = sweeping().get()
        // Only the first UUID sits on the standard Bluetooth base UUID, so only it is read as the
        // 16-bit 0xFEED that marks Tile. A different tail or non-zero high bits leave the device
        // unflagged.
        advertise(a, "AA:00:00:00:00:01", -60, adv(uuid128 = "0000FEED-0000-1000-8000-00805F9B34FB"))
        advertise(a, "AA:00:00:00:00:02", -60, adv(uuid128 = "0000FEED-0000-1000-8000-000000000000"))
        advertise(a, "AA:00:00:00:00:03", -60, adv(uuid128 = "1234FEED-0000-1000-8000-00805F9B34FB"))
        val tracked = rows(a).filter { it.suspicion.reasons.isNotEmpty() }.map { it.id }
        assertEquals(listOf("AA:00:00:00:00:01"), tracked)
    }
}
