package ch.galsarel.signalsweeper

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.DialogInterface
import android.content.Intent
import android.location.LocationManager
import android.net.wifi.WifiManager
import android.os.Looper
import android.os.SystemClock
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.MaterialToolbar
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowScanResult

/**
 * Starts the app through its manifest's launcher intent, as Android does, and lets start-up
 * finish: the vendor tables load on their own thread and post back to the main looper.
 */
fun launchApp(): ActivityController<MainActivity> {
    // Each test is a fresh process to Robolectric, but AppCompat's static list of live activities
    // outlives it; a theme change would recreate earlier tests' activities too.
    (AppCompatDelegate::class.java.getDeclaredField("sActivityDelegates").apply { isAccessible = true }
        .get(null) as MutableCollection<*>).clear()
    val app = RuntimeEnvironment.getApplication()
    val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    val type = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
    @Suppress("UNCHECKED_CAST")
    val controller = Robolectric.buildActivity(type, intent).setup() as ActivityController<MainActivity>
    val vendors = MainActivity::class.java.getDeclaredField("vendorLookup")
        .apply { isAccessible = true }.get(controller.get()) as VendorLookup
    val deadline = System.currentTimeMillis() + 10_000
    while (!vendors.isLoaded && System.currentTimeMillis() < deadline) Thread.sleep(5)
    shadowOf(Looper.getMainLooper()).idle()
    return controller
}

/** A phone ready to sweep: permissions granted, location and Bluetooth on. */
fun radiosReady(a: MainActivity) {
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
        Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN,
        Manifest.permission.BLUETOOTH_CONNECT
    )
    shadowOf(a.getSystemService(LocationManager::class.java)).setLocationEnabled(true)
    shadowOf(a.getSystemService(BluetoothManager::class.java).adapter).setEnabled(true)
}

/** Launches the app and starts a sweep with the radios ready. */
fun sweeping(): ActivityController<MainActivity> = launchApp().also {
    radiosReady(it.get())
    it.get().findViewById<View>(R.id.buttonToggle).performClick()
    settle()
}

/** Runs what the main looper holds, the coalesced refresh and the list's diff included. */
fun settle() {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
    repeat(20) {
        Thread.sleep(2)
        shadowOf(Looper.getMainLooper()).idle()
    }
}

/** A Wi-Fi access point heard [ageMs] ago. */
fun ap(ssid: String, bssid: String, caps: String, level: Int, freq: Int, ageMs: Long = 0) =
    ShadowScanResult.newInstance(ssid, bssid, caps, level, freq).apply {
        timestamp = (SystemClock.elapsedRealtime() - ageMs) * 1000
    }

/** Delivers one Wi-Fi scan: the shadowed WifiManager's results and the scan-results broadcast. */
fun wifiScan(a: MainActivity, vararg results: android.net.wifi.ScanResult) {
    shadowOf(a.applicationContext.getSystemService(WifiManager::class.java)).setScanResults(results.toList())
    a.sendBroadcast(Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION).setPackage(a.packageName))
    settle()
}

/** Advertising data: a name, manufacturer data, a 16-bit service UUID and 16-bit service data. */
fun adv(
    name: String? = null,
    mfg: Pair<Int, ByteArray>? = null,
    uuid: Int? = null,
    serviceData: Pair<Int, ByteArray>? = null,
    uuid128: String? = null
): ByteArray {
    val out = java.io.ByteArrayOutputStream()
    fun field(type: Int, data: ByteArray) {
        out.write(data.size + 1); out.write(type); out.write(data)
    }
    fun le16(v: Int) = byteArrayOf(v.toByte(), (v shr 8).toByte())
    name?.let { field(0x09, it.toByteArray()) }
    mfg?.let { (id, data) -> field(0xFF, le16(id) + data) }
    uuid?.let { field(0x03, le16(it)) }
    serviceData?.let { (id, data) -> field(0x16, le16(id) + data) }
    uuid128?.let {
        val u = java.util.UUID.fromString(it)
        val b = java.nio.ByteBuffer.allocate(16).order(java.nio.ByteOrder.LITTLE_ENDIAN)
        field(0x07, b.putLong(u.leastSignificantBits).putLong(u.mostSignificantBits).array())
    }
    return out.toByteArray()
}

/** Delivers one BLE advertisement through the ScanCallback that MainActivity handed to the scanner. */
fun advertise(a: MainActivity, address: String, rssi: Int, record: ByteArray) {
    val adapter = a.getSystemService(BluetoothManager::class.java).adapter
    val callback = shadowOf(adapter.bluetoothLeScanner).scanCallbacks.single()
    callback.onScanResult(
        ScanSettings.CALLBACK_TYPE_ALL_MATCHES,
        ScanResult(adapter.getRemoteDevice(address), ScanRecord.parseFromBytes(record), rssi,
            SystemClock.elapsedRealtimeNanos())
    )
    settle()
}

fun adapterOf(a: MainActivity) = a.findViewById<RecyclerView>(R.id.recyclerView).adapter as SignalAdapter

/** The rows the list shows. */
fun rows(a: MainActivity): List<DeviceRow> = adapterOf(a).currentList

/** Row [i] as the list binds it. */
fun rowView(a: MainActivity, i: Int): View {
    val list = a.findViewById<RecyclerView>(R.id.recyclerView)
    val holder = adapterOf(a).onCreateViewHolder(list, 0)
    adapterOf(a).onBindViewHolder(holder, i)
    return holder.itemView
}

/** Picks a toolbar menu item, as a tap on it does. */
fun menu(a: MainActivity, id: Int) {
    a.findViewById<MaterialToolbar>(R.id.toolbar).menu.performIdentifierAction(id, 0)
    settle()
}

fun menuItem(a: MainActivity, id: Int): MenuItem = a.findViewById<MaterialToolbar>(R.id.toolbar).menu.findItem(id)

/** Taps the positive button of the dialog on screen. */
fun confirm() {
    (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    settle()
}

/** Hears the access point "Home" and saves it as the baseline through the menu's confirm dialog. */
fun homeBaselineSaved(a: MainActivity) {
    wifiScan(a, ap("Home", "00:00:00:00:00:01", "[WPA2-PSK-CCMP]", -50, 2412))
    menu(a, R.id.action_baseline_save)
    confirm()
}

fun View.text(id: Int): String = findViewById<TextView>(id).text.toString()

fun View.shown(id: Int): Boolean = findViewById<View>(id).visibility == View.VISIBLE
