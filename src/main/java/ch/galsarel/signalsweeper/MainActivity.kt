/*
 * Scans nearby Wi-Fi access points and BLE advertisers and merges each result into the view
 * model's device store, keyed by BSSID or by MAC address. The store is then shown as a filtered
 * list with summary counters. Scan callbacks only change the store and call scheduleRefresh, which
 * folds a burst of results into one refreshNow; while scanning, a 2-second runnable also refreshes
 * and asks for new Wi-Fi scans. Scanning, tracking, filters and the baseline live in
 * MainViewModel, so onCreate can resume them after the activity is recreated. Tracking feeds one
 * device's readings into a TrackSession on every refresh, and that session drives the tracking
 * panel and the proximity beeper.
 */
package ch.galsarel.signalsweeper

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.location.LocationManager
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast

import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.core.location.LocationManagerCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.progressindicator.LinearProgressIndicator

import java.util.UUID

/**
 * The activity holds only views, system handles and scheduling flags; anything that must outlive a
 * configuration change is read from vm, so a new instance can pick up a scan that is still
 * running.
 */
class MainActivity : AppCompatActivity() {

    /**
     * Assigned early in onCreate; every store access, the callbacks and the beeper's lambdas
     * depend on it.
     */
    private lateinit var vm: MainViewModel

    /**
     * These helpers go through vm on every call, so callbacks always reach the store owned by the
     * current view model.
     */
    private fun store() = vm.store
    private fun devices() = vm.store.devices

    private lateinit var adapter: SignalAdapter
    private lateinit var toolbar: MaterialToolbar
    private lateinit var toggleButton: MaterialButton
    private lateinit var textDevices: TextView
    private lateinit var textClosest: TextView
    private lateinit var textEmpty: TextView
    private lateinit var cardNew: View
    private lateinit var textNewCount: TextView
    private lateinit var panelTrack: View
    private lateinit var textTrackType: TextView
    private lateinit var textTrackName: TextView
    private lateinit var textTrackDetails: TextView
    private lateinit var textTrackRssi: TextView
    private lateinit var textTrackTrend: TextView
    private lateinit var textTrackPeak: TextView
    private lateinit var textTrackHint: TextView
    private lateinit var barTrack: LinearProgressIndicator
    private lateinit var graphTrack: RssiGraphView
    private lateinit var backCallback: OnBackPressedCallback
    private lateinit var recyclerView: RecyclerView

    /**
     * Main-looper handler shared by the refresh loop, the coalesced refresh and the beeper;
     * onDestroy clears all of its pending work in one call.
     */
    private val handler = Handler(Looper.getMainLooper())

    private lateinit var bluetoothAdapter: BluetoothAdapter
    private var bleScanner: BluetoothLeScanner? = null
    /**
     * Captured in beginScan; BLE results that advertise this same name are dropped. It stays null
     * when the name is unreadable, and then nothing is filtered.
     */
    private var localBluetoothName: String? = null
    private lateinit var wifiManager: WifiManager
    private lateinit var vendorLookup: VendorLookup
    private lateinit var beeper: ProximityBeeper
    /**
     * True while one coalesced refresh is posted; further results in that window add no more
     * posts.
     */
    private var refreshScheduled = false
    /**
     * Wall-clock time of the last startScan request; the initial 0 lets the first request through.
     */
    private var lastWifiScanRequestMs = 0L

    /**
     * For example, 40 BLE results arriving within 300 ms produce a single refreshNow.
     */
    private val refreshCoalesceMs = 300L
    /**
     * The receiver and the 2-second runnable both call requestWifiScan; this limit allows at most
     * one startScan every 30 seconds.
     */
    private val minWifiScanIntervalMs = 30_000L

    /**
     * Fine location is always needed; BLUETOOTH_SCAN is added only on Android 12 (S) and later.
     * BLUETOOTH_CONNECT is not requested here; the BLE name lookup checks it on its own.
     */
    private val requiredPermissions: Array<String> = buildList {
        add(Manifest.permission.ACCESS_FINE_LOCATION)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            add(Manifest.permission.BLUETOOTH_SCAN)
        }
    }.toTypedArray()

    /**
     * Registered as a field initializer so the registration exists before the activity starts. If
     * any permission is denied, a toast is shown and scanning does not start.
     */
    private val permissionLauncher: ActivityResultLauncher<Array<String>> =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { results ->
            val allGranted = results.values.all { it }
            if (allGranted) {
                startScanning()
            } else {
                Toast.makeText(this, R.string.toast_perm_needed, Toast.LENGTH_LONG).show()
            }
        }

    /**
     * Runs on every scan-results broadcast. It upserts each access point by BSSID, then chains the
     * next scan request.
     */
    private val wifiReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Reading scanResults needs fine location. Without it nothing is merged, and no
            // refresh or follow-up scan is triggered.
            if (!hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) return
            val results = wifiManager.scanResults
            for (r in results) {
                val bssid = r.BSSID ?: continue
                // Valid levels are negative dBm, so a level of 0 or above is skipped.
                if (r.level >= 0) continue
                val band = WifiParsers.band(r.frequency)
                val security = WifiParsers.security(r.capabilities)
                val vendor = vendorLookup.wifiVendor(bssid)
                val rawName = r.SSID
                val name = if (rawName.isNullOrBlank()) DeviceStore.HIDDEN else rawName
                // r.timestamp is microseconds since boot; dividing by 1000 puts it on the
                // elapsedRealtime scale. Example: elapsed 100000 ms and timestamp 95000000 µs give
                // an age of 5000 ms, so the value is now minus 5 s. It is the wall-clock time of
                // this sighting, and new devices use it for lastSeen too.
                val firstSeen = System.currentTimeMillis() -
                    (SystemClock.elapsedRealtime() - r.timestamp / 1000)

                // For a known BSSID, the name, security, band and vendor are overwritten each
                // time, so the latest beacon values win.
                val existing = devices()[bssid]
                if (existing != null) {
                    existing.updateRssi(r.level, firstSeen)
                    existing.name = name
                    existing.security = security
                    existing.band = band
                    existing.manufacturer = vendor
                } else {
                    val device = SignalDevice(
                        id = bssid,
                        name = name,
                        type = SignalType.WIFI,
                        rssi = r.level,
                        manufacturer = vendor,
                        security = security,
                        band = band,
                        firstSeen = firstSeen,
                        lastSeen = firstSeen
                    )
                    // History is seeded explicitly with the first reading, just as the BLE path
                    // does.
                    device.rssiHistory.add(r.level)
                    devices()[bssid] = device
                }
            }
            // The refresh is coalesced, and the next scan is requested only if the 30-second
            // throttle allows it. While scanning, this keeps a chain of scans going.
            scheduleRefresh()
            requestWifiScan()
        }
    }

    /**
     * Does nothing when not scanning. The timestamp is stored before startScan, so a request the
     * system refuses still counts toward the throttle.
     */
    private fun requestWifiScan() {
        if (!vm.scanning) return
        val now = System.currentTimeMillis()
        if (now - lastWifiScanRequestMs < minWifiScanIntervalMs) return
        lastWifiScanRequestMs = now
        @Suppress("DEPRECATION")
        wifiManager.startScan()
    }

    /**
     * Upserts each BLE advertiser by MAC address, adding its vendor, its tracker classification
     * and the best name available.
     */
    private val bleCallback = object : ScanCallback() {
        override fun onScanResult(callbackType: Int, result: ScanResult) {
            val address = result.device.address ?: return

            // Si salta il proprio dispositivo
            val broadcastName = result.scanRecord?.deviceName
            // Only applies when the local adapter name is known and the advertised name matches it
            // exactly.
            if (!localBluetoothName.isNullOrBlank() && broadcastName == localBluetoothName) return

            val mfgData = result.scanRecord?.manufacturerSpecificData
            // Only the first manufacturer key is used for the vendor; -1 means there was none. An
            // existing device keeps its old id when a result carries -1.
            val mfgId = if (mfgData != null && mfgData.size() > 0) {
                mfgData.keyAt(0)
            } else {
                -1
            }
            val vendor = vendorLookup.bleCompanyName(mfgId)

            // Profili di riconoscimento tracciatori
            val mfgPayloads = buildMap<Int, ByteArray> {
                if (mfgData != null) {
                    for (i in 0 until mfgData.size()) {
                        put(mfgData.keyAt(i), mfgData.valueAt(i))
                    }
                }
            }
            // uuid16 returns null for UUIDs not in the 16-bit form; mapNotNull drops those.
            // Service data is filtered the same way.
            val serviceUuids = result.scanRecord?.serviceUuids
                ?.mapNotNull { uuid16(it.uuid) }
                ?.toSet() ?: emptySet()
            val serviceData = result.scanRecord?.serviceData
                ?.mapNotNull { (uuid, data) -> uuid16(uuid.uuid)?.let { it to data } }
                ?.toMap() ?: emptyMap<Int, ByteArray>()
            val trackerKind = TrackerDetector.detect(mfgPayloads, serviceUuids, serviceData)

            // Name fallback order: the advertised name first, then device.name when
            // BLUETOOTH_CONNECT is granted or the OS is older than S, then "<unknown>". A
            // SecurityException only leaves the name null.
            var name = broadcastName
            if (name == null) {
                try {
                    if (hasPermission(Manifest.permission.BLUETOOTH_CONNECT) ||
                        Build.VERSION.SDK_INT < Build.VERSION_CODES.S
                    ) {
                        name = result.device.name
                    }
                } catch (_: SecurityException) {
                }
            }
            // "<unknown>" is a sentinel: it never overwrites a stored name, and showTrackPanel
            // maps it to a localized label.
            if (name == null) name = DeviceStore.UNKNOWN

            val existing = devices()[address]
            if (existing != null) {
                existing.updateRssi(result.rssi)
                if (name != DeviceStore.UNKNOWN) existing.name = name
                if (mfgId >= 0) {
                    existing.mfgId = mfgId
                    existing.manufacturer = vendor
                }
                // A tracker kind, once set, is never cleared by a later result that has no match.
                if (trackerKind != null) existing.tracker = trackerKind
            } else {
                val device = SignalDevice(
                    id = address,
                    name = name,
                    type = SignalType.BLE,
                    rssi = result.rssi,
                    mfgId = mfgId,
                    manufacturer = vendor,
                    tracker = trackerKind
                )
                device.rssiHistory.add(result.rssi)
                devices()[address] = device
            }
            scheduleRefresh()
        }

        // Only a toast is shown; vm.scanning stays true and the Wi-Fi side keeps going.
        override fun onScanFailed(errorCode: Int) {
            Toast.makeText(this@MainActivity, getString(R.string.toast_ble_failed, errorCode), Toast.LENGTH_SHORT)
                .show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // ViewModelProvider returns the same instance across recreation, which is why scan and
        // track state are read back from it below.
        vm = ViewModelProvider(this)[MainViewModel::class.java]

        toolbar = findViewById(R.id.toolbar)
        toolbar.inflateMenu(R.menu.main)
        updateThemeItem(toolbar)
        toolbar.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.action_theme -> {
                    ThemePrefs.next(this)
                    updateThemeItem(toolbar)
                    true
                }
                R.id.action_baseline_save -> {
                    saveBaseline()
                    true
                }
                R.id.action_baseline_clear -> {
                    clearBaseline()
                    true
                }
                R.id.action_only_suspects -> {
                    // Each filter toggle updates the menu checks and rebuilds the list right away.
                    vm.onlySuspects = !vm.onlySuspects
                    updateBaselineMenu()
                    refreshNow()
                    true
                }
                R.id.action_only_new -> {
                    vm.onlyNew = !vm.onlyNew
                    updateBaselineMenu()
                    refreshNow()
                    true
                }
                else -> false
            }
        }

        cardNew = findViewById(R.id.cardNew)
        textNewCount = findViewById(R.id.textNewCount)

        // The baseline is loaded from storage only once per view model, so recreation keeps the
        // in-memory copy.
        if (!vm.baselineLoaded) {
            store().baseline = BaselineStore.load(this)
            vm.baselineLoaded = true
        }
        updateBaselineMenu()
        textDevices = findViewById(R.id.textDevices)
        textClosest = findViewById(R.id.textClosest)
        textEmpty = findViewById(R.id.textEmpty)

        panelTrack = findViewById(R.id.panelTrack)
        textTrackType = findViewById(R.id.textTrackType)
        textTrackName = findViewById(R.id.textTrackName)
        textTrackDetails = findViewById(R.id.textTrackDetails)
        textTrackRssi = findViewById(R.id.textTrackRssi)
        textTrackTrend = findViewById(R.id.textTrackTrend)
        textTrackPeak = findViewById(R.id.textTrackPeak)
        textTrackHint = findViewById(R.id.textTrackHint)
        barTrack = findViewById(R.id.barTrack)
        graphTrack = findViewById(R.id.graphTrack)

        val switchSound: SwitchCompat = findViewById(R.id.switchSound)
        val switchVibrate: SwitchCompat = findViewById(R.id.switchVibrate)
        // The checked states are set before the listeners are attached, so restoring them does not
        // write back into vm.
        switchSound.isChecked = vm.trackSound
        switchVibrate.isChecked = vm.trackVibrate
        switchSound.setOnCheckedChangeListener { _, v -> vm.trackSound = v }
        switchVibrate.setOnCheckedChangeListener { _, v -> vm.trackVibrate = v }

        findViewById<View>(R.id.buttonTrackClose).setOnClickListener {
            stopTracking()
        }

        // Starts disabled. showTrackPanel enables it, so Back then closes the panel instead of the
        // activity.
        backCallback = object : OnBackPressedCallback(false) {
            override fun handleOnBackPressed() {
                stopTracking()
            }
        }
        onBackPressedDispatcher.addCallback(this, backCallback)

        // The beeper asks for a level; the provider returns null when there is no track, when
        // scanning is off, or when the track's data is stale.
        beeper = ProximityBeeper(
            this,
            handler,
            level = {
                val track = vm.track
                if (track != null && vm.scanning && track.isFresh(System.currentTimeMillis())) {
                    track.level()
                } else {
                    null
                }
            },
            soundOn = { vm.trackSound },
            vibrateOn = { vm.trackVibrate }
        )

        toggleButton = findViewById(R.id.buttonToggle)
        recyclerView = findViewById(R.id.recyclerView)

        adapter = SignalAdapter(onClick = { startTracking(it) }, onLongClick = { markKnown(it) })
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        // Niente animazioni di cambio
        (recyclerView.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false

        bluetoothAdapter = (getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
        // WifiManager is taken from the application context.
        wifiManager = applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        // Carica in background i nomi dei produttori
        vendorLookup = VendorLookup(applicationContext)
        // BLE devices found before the vendor table loaded got their names without it; this pass
        // fills them in again. Wi-Fi entries are not revisited here, but the receiver rewrites
        // their vendor on the next scan result.
        vendorLookup.loadAsync {
            // A caricamento finito si aggiornano i produttori dei dispositivi BLE
            for (device in devices().values) {
                if (device.type == SignalType.BLE) {
                    device.manufacturer = vendorLookup.bleCompanyName(device.mfgId)
                }
            }
            refreshNow()
        }

        toggleButton.setOnClickListener {
            if (vm.scanning) stopScanning() else requestPermissionsAndStart()
        }

        // Registered as not exported and unregistered in onDestroy. Broadcasts arrive whether or
        // not a scan is running, but requestWifiScan still checks vm.scanning.
        ContextCompat.registerReceiver(
            this,
            wifiReceiver,
            IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )

        // Si riprende lo stato conservato nel ViewModel
        val track = vm.track
        // Restores the panel, redraws the list, and restarts the radios if a scan was running
        // before recreation.
        if (track != null) showTrackPanel(track)
        refreshNow()
        if (vm.scanning) beginScan()
    }

    /**
     * "Only new" needs a baseline, so without one it is disabled and shown unchecked, whatever
     * vm.onlyNew holds.
     */
    private fun updateBaselineMenu() {
        val hasBaseline = store().baseline != null
        toolbar.menu.findItem(R.id.action_baseline_clear)?.isEnabled = hasBaseline
        toolbar.menu.findItem(R.id.action_only_suspects)?.isChecked = vm.onlySuspects

        toolbar.menu.findItem(R.id.action_only_new)?.apply {
            isEnabled = hasBaseline
            isChecked = hasBaseline && vm.onlyNew
        }
    }

    /**
     * Clearing the baseline also resets onlyNew, so the list is not left filtered against nothing.
     * A non-null baseline is saved to storage.
     */
    private fun setBaseline(b: Baseline?) {
        store().baseline = b
        if (b == null) {
            BaselineStore.clear(this)
            vm.onlyNew = false
        } else {
            BaselineStore.save(this, b)
        }
        updateBaselineMenu()
        refreshNow()
    }

    /**
     * Refuses an empty snapshot. On confirm, the active devices are merged into the existing
     * baseline instead of replacing it.
     */
    private fun saveBaseline() {
        val active = store().activeDevices()
        if (active.isEmpty()) {
            Toast.makeText(this, R.string.toast_baseline_empty, Toast.LENGTH_LONG).show()
            return
        }
        MaterialAlertDialogBuilder(this)
            .setTitle(R.string.dialog_save_title)
            .setMessage(getString(R.string.dialog_save_message, active.size))
            .setNegativeButton(R.string.btn_cancel, null)
            .setPositiveButton(R.string.btn_save) { _, _ ->
                // Si aggiungono i dispositivi alla baseline esistente, se presente
                val updated = store().baseline?.withAdded(active) ?: Baseline.from(active)
                setBaseline(updated)
                Toast.makeText(
                    this,
                    getString(R.string.toast_baseline_saved, updated.size),
                    Toast.LENGTH_SHORT
                ).show()
            }
            .show()
    }

    private fun clearBaseline() {
        MaterialAlertDialogBuilder(this)
            .setTitle(R.string.dialog_clear_title)
            .setMessage(R.string.dialog_clear_message)
            .setNegativeButton(R.string.btn_cancel, null)
            .setPositiveButton(R.string.btn_delete) { _, _ ->
                setBaseline(null)
                Toast.makeText(this, R.string.toast_baseline_cleared, Toast.LENGTH_SHORT).show()
            }
            .show()
    }

    /**
     * Needs an existing baseline. The label prefers the hidden marker, then the name, then the id.
     */
    private fun markKnown(row: DeviceRow) {
        val current = store().baseline
        if (current == null) {
            Toast.makeText(this, R.string.toast_need_baseline, Toast.LENGTH_SHORT).show()
            return
        }
        val label = when {
            row.hidden -> getString(R.string.label_hidden)
            row.name.isNotBlank() -> row.name
            else -> row.id
        }
        MaterialAlertDialogBuilder(this)
            .setTitle(R.string.dialog_known_title)
            .setMessage(getString(R.string.dialog_known_message, label))
            .setNegativeButton(R.string.btn_cancel, null)
            .setPositiveButton(R.string.btn_add) { _, _ ->
                val members = store().membersOf(row.key)
                setBaseline(current.withAdded(members))
                Toast.makeText(this, R.string.toast_known_added, Toast.LENGTH_SHORT).show()
            }
            .show()
    }

    /**
     * A new session replaces any previous one. Feeding it right away gives the panel a reading
     * before the next refresh.
     */
    private fun startTracking(row: DeviceRow) {
        val track = TrackSession(row.key, row.type)
        vm.track = track
        track.feed(store().resolve(row.key))
        showTrackPanel(track)
        updateTrackUi(track)
        beeper.start()
    }

    /**
     * Hides the panel and disables the back callback, so Back closes the activity again.
     */
    private fun stopTracking() {
        vm.track = null
        beeper.stop()
        panelTrack.visibility = View.GONE
        backCallback.isEnabled = false
    }

    /**
     * The name and details are filled in only when the key still resolves to a device; the type
     * label, the hint and the visibility are always set.
     */
    private fun showTrackPanel(track: TrackSession) {
        val device = store().resolve(track.key)
        textTrackType.setText(if (track.type == SignalType.BLE) R.string.type_ble else R.string.type_wifi)
        if (device != null) {
            textTrackName.text = when {
                device.name == DeviceStore.HIDDEN -> getString(R.string.label_hidden)
                device.name == DeviceStore.UNKNOWN || device.name.isBlank() -> getString(R.string.label_unnamed)
                else -> device.name
            }
            // The literal "Aperta" is swapped for a localized string; any other value is shown as
            // stored.
            val security = if (device.security == WifiParsers.OPEN) getString(R.string.security_open) else device.security
            // Blank parts are dropped before joining, so no empty separators appear.
            textTrackDetails.text = listOf(device.id, device.manufacturer, security, device.band)
                .filter { it.isNotBlank() }
                .joinToString("  ·  ")
        }
        // The hint shows only for Wi-Fi tracks.
        textTrackHint.visibility = if (track.type == SignalType.WIFI) View.VISIBLE else View.GONE
        panelTrack.visibility = View.VISIBLE
        backCallback.isEnabled = true
    }

    /**
     * Returns early when there is no smoothed RSSI, which leaves the bar, peak and graph as they
     * were.
     */
    private fun updateTrackUi(track: TrackSession) {
        val now = System.currentTimeMillis()
        val rssi = track.smoothedRssi()
        if (rssi == null) {
            textTrackRssi.text = getString(R.string.stat_none)
            textTrackTrend.text = getString(R.string.track_waiting)
            return
        }
        val tone = ContextCompat.getColor(this, rssiToneRes(rssi))
        textTrackRssi.text = getString(R.string.rssi_dbm, rssi)
        textTrackRssi.setTextColor(tone)
        barTrack.setIndicatorColor(tone)
        // Level is 0..1 and the bar is 0..100, so 0.42 becomes 42; a null level gives 0.
        barTrack.setProgressCompat(((track.level() ?: 0.0) * 100).toInt(), true)

        textTrackTrend.text = when {
            // Staleness is checked first, so a lost signal never shows a trend. Otherwise 1 means
            // closer, -1 means farther away, and anything else means stable.
            !track.isFresh(now) -> getString(R.string.track_lost)
            track.trend(now) == 1 -> getString(R.string.trend_closer)
            track.trend(now) == -1 -> getString(R.string.trend_away)
            else -> getString(R.string.trend_stable)
        }
        track.peak?.let { textTrackPeak.text = getString(R.string.track_peak, it) }
        graphTrack.setData(track.samples, now)
    }

    override fun onStart() {
        super.onStart()
        // The beeper runs only while the activity is visible; onStart restarts it when a track is
        // active.
        if (vm.track != null) beeper.start()
    }

    override fun onStop() {
        super.onStop()
        beeper.stop()
    }

    /**
     * Any mode other than "light" or "dark" gets the system icon and label.
     */
    private fun updateThemeItem(toolbar: MaterialToolbar) {
        val mode = ThemePrefs.mode(this)
        val item = toolbar.menu.findItem(R.id.action_theme)
        val iconRes = when (mode) {
            "light" -> R.drawable.ic_theme_light
            "dark" -> R.drawable.ic_theme_dark
            else -> R.drawable.ic_theme_system
        }
        val labelRes = when (mode) {
            "light" -> R.string.theme_light
            "dark" -> R.string.theme_dark
            else -> R.string.theme_system
        }
        item.setIcon(iconRes)
        item.title = getString(R.string.theme_button, getString(labelRes))
    }

    private fun requestPermissionsAndStart() {
        val missing = requiredPermissions.filterNot { hasPermission(it) }
        // When anything is missing, the whole array is requested again, not just the missing
        // entries.
        if (missing.isEmpty()) startScanning() else permissionLauncher.launch(requiredPermissions)
    }

    private fun hasPermission(perm: String): Boolean =
        ContextCompat.checkSelfPermission(this, perm) == PackageManager.PERMISSION_GRANTED

    private fun startScanning() {
        val locationManager = getSystemService(LOCATION_SERVICE) as LocationManager
        // Without location services, scanning does not start; the settings screen opens instead.
        if (!LocationManagerCompat.isLocationEnabled(locationManager)) {
            Toast.makeText(this, R.string.toast_location_off, Toast.LENGTH_LONG).show()
            startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
            return
        }
        val btOn = bluetoothAdapter.isEnabled
        val wifiOn = wifiManager.isWifiEnabled
        // A radio that is off only triggers a warning; scanning still starts with whatever is on.
        if (!btOn || !wifiOn) {
            val missing = listOfNotNull(
                if (!btOn) getString(R.string.radio_bluetooth) else null,
                if (!wifiOn) getString(R.string.radio_wifi) else null
            ).joinToString(getString(R.string.radio_and))
            Toast.makeText(this, getString(R.string.toast_radio_off, missing), Toast.LENGTH_LONG).show()
        }
        vm.scanning = true
        beginScan()
    }

    /**
     * Used both for a fresh start and after recreation. Keeps the screen on and reflects scanning
     * on the toggle button.
     */
    private fun beginScan() {
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        setToggleState(true)

        localBluetoothName = try {
            bluetoothAdapter.name
        } catch (_: SecurityException) {
            null
        }

        bleScanner = bluetoothAdapter.bluetoothLeScanner
        val settings = ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build()
        try {
            // A null filter list matches every advertiser. bleScanner is null when Bluetooth is
            // off, and then no BLE scan runs.
            bleScanner?.startScan(null, settings, bleCallback)
        } catch (_: SecurityException) {
            Toast.makeText(this, R.string.toast_ble_perm_missing, Toast.LENGTH_SHORT).show()
        }

        requestWifiScan()
        // Any pending runnable is removed before posting, so repeated calls never run two refresh
        // loops.
        handler.removeCallbacks(refreshRunnable)
        handler.postDelayed(refreshRunnable, 2_000)
    }

    /**
     * Unlike stopRadios, this clears vm.scanning, so the refresh loop and the Wi-Fi chain stop and
     * no restart happens after recreation.
     */
    private fun stopScanning() {
        vm.scanning = false
        stopRadios()
        setToggleState(false)
    }

    private fun setToggleState(scanning: Boolean) {
        toggleButton.setText(if (scanning) R.string.btn_stop else R.string.btn_start)
        toggleButton.backgroundTintList = ColorStateList.valueOf(
            ContextCompat.getColor(this, if (scanning) R.color.stop_fill else R.color.primary)
        )
    }

    /**
     * Stops the hardware side only and leaves vm.scanning as it is.
     */
    private fun stopRadios() {
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        try {
            bleScanner?.stopScan(bleCallback)
        } catch (_: SecurityException) {
        }
        handler.removeCallbacks(refreshRunnable)
    }

    /**
     * Reposts itself every 2 seconds only while vm.scanning is true; each run also gives the
     * throttled Wi-Fi request another try.
     */
    private val refreshRunnable = object : Runnable {
        override fun run() {
            refreshNow()
            requestWifiScan()
            if (vm.scanning) {
                handler.postDelayed(this, 2_000)
            }
        }
    }

    private fun scheduleRefresh() {
        if (refreshScheduled) return
        refreshScheduled = true
        handler.postDelayed({
            refreshScheduled = false
            refreshNow()
        }, refreshCoalesceMs)
    }

    /**
     * Prunes before building rows, so entries removed by prune do not appear in the list or the
     * counters.
     */
    private fun refreshNow() {
        store().prune()
        val rows = store().buildRows(
            onlyNew = vm.onlyNew,
            onlySuspects = vm.onlySuspects
        )
        // Si torna in cima solo se la lista era già in cima
        val shouldScrollTop = !recyclerView.canScrollVertically(-1)
        adapter.submitList(rows) {
            if (shouldScrollTop) recyclerView.scrollToPosition(0)
        }

        // The empty message depends on the whole store, not the filtered rows, so a filter that
        // hides everything does not show it.
        textEmpty.visibility = if (devices().isEmpty()) View.VISIBLE else View.GONE

        cardNew.visibility = if (store().baseline == null) View.GONE else View.VISIBLE
        textNewCount.text = store().newCount.toString()

        val allDevices = store().activeDevices()
        // The closest device is the one with the highest RSSI: -48 beats -71.
        val closest = allDevices.maxByOrNull { it.rssi }
        textDevices.text = allDevices.size.toString()
        textClosest.text = closest?.let { getString(R.string.rssi_dbm, it.rssi) } ?: getString(R.string.stat_none)

        // The track gets a fresh reading on every refresh, which drives its UI and the beeper's
        // level.
        vm.track?.let { track ->
            track.feed(store().resolve(track.key))
            updateTrackUi(track)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            unregisterReceiver(wifiReceiver)
        } catch (_: Exception) {
        }
        beeper.stop()
        handler.removeCallbacksAndMessages(null)
        // When the activity is finishing, scanning stops for good; during a configuration change
        // only the radios stop, and the next onCreate restarts them.
        if (isFinishing) stopScanning() else stopRadios()
    }

    // UUID a 16 bit ricavato dal Bluetooth Base UUID 0000xxxx-0000-1000-8000-00805F9B34FB
    private fun uuid16(uuid: UUID): Int? {
        // The low 64 bits must equal a fixed constant. Then, after bits 32–47 are masked out, the
        // high half must equal 0x1000. Those bits are returned:
        // 0000180F-0000-1000-8000-00805F9B34FB gives 0x180F.
        if (uuid.leastSignificantBits != -9223371485494954757L) return null
        if ((uuid.mostSignificantBits and 0xFFFF_0000_0000L.inv()) != 0x1000L) return null
        return ((uuid.mostSignificantBits ushr 32) and 0xFFFFL).toInt()
    }
}
