package ch.galsarel.signalsweeper

/**
 * Zentrale Gerätetabelle: hält die empfangenen Geräte, bereitet sie zur Anzeige auf
 * (Trend, verschwunden, Nähe mit Hysterese, neu gegenüber der Baseline) und bewertet
 * die Verdächtigkeit.
 */
class DeviceStore {

    private val devicesMap = linkedMapOf<String, SignalDevice>()

    /** Alle bekannten Geräte in Einfügereihenfolge. */
    val devices: MutableMap<String, SignalDevice> get() = devicesMap

    /** Letzter Nähe-Zustand pro Zeilenschlüssel: Basis der Hysterese. */
    private val nearState = HashMap<String, Boolean>()

    /**
     * Die Baseline, gegen die „neu" berechnet wird. Null bedeutet „noch keine
     * Baseline"; dann gilt in [buildRows] kein Gerät als neu.
     */
    var baseline: Baseline? = null

    /** Wird von [buildRows] nach jedem Build gesetzt. */
    var newCount: Int = 0
        private set

    /** Entfernt Geräte, die länger als [PRUNE_AFTER_MS] ms nicht gehört wurden. */
    fun prune(nowMs: Long = System.currentTimeMillis()) {
        // Uses a strict comparison, so a device last seen exactly PRUNE_AFTER_MS ago is kept.
        devicesMap.entries.removeAll { nowMs - it.value.lastSeen > PRUNE_AFTER_MS }
    }

    /** Alle Geräte, die nicht veraltet sind. */
    fun activeDevices(nowMs: Long = System.currentTimeMillis()): List<SignalDevice> =
        devicesMap.values.filter { !it.isStale(nowMs) }

    /** Stärkstes Mitglied eines Schlüssels auflösen, bevorzugt unter den nicht veralteten. */
    fun resolve(key: String, nowMs: Long = System.currentTimeMillis()): SignalDevice? {
        val members = membersOf(key)
        if (members.isEmpty()) return null
        val active = members.filter { !it.isStale(nowMs) }
        // Falls back to stale members, so a key whose radios are all stale still resolves.
        val pick = if (active.isNotEmpty()) active else members
        return pick.maxByOrNull { it.rssi }
    }

    /**
     * Mitglieder eines Zeilenschlüssels: direkter Treffer per ID, sonst bei Wi-Fi alle
     * Radios, deren Netz den zusammengesetzten Schlüssel ergibt.
     */
    fun membersOf(key: String): List<SignalDevice> {
        // A direct ID hit wins over Wi-Fi group matching.
        devicesMap[key]?.let { return listOf(it) }
        if (!key.startsWith("wifi:")) return emptyList()
        return devicesMap.values.filter { device ->
            // Gleiches Schlüsselschema wie in buildRows (`wifi:$name|$security`);
            // versteckte Netze werden nicht gruppiert.
            device.type == SignalType.WIFI && device.name != HIDDEN &&
                "wifi:${device.name}|${device.security}" == key
        }
    }

    /** Alle Einträge löschen und Hysterese-Zustand zurücksetzen. */
    fun clear() {
        devicesMap.clear()
        // Clearing the state means every row starts as not near again.
        nearState.clear()
    }

    /**
     * Returns the sorted rows and sets nearState and newCount as side effects, whatever filters
     * are applied.
     */
    fun buildRows(
        nowMs: Long = System.currentTimeMillis(),
        onlyNew: Boolean = false,
        onlySuspects: Boolean = false
    ): List<DeviceRow> {
        // The two filters are exact complements, so each device lands in exactly one list. Hidden
        // Wi-Fi networks go to others and get one row per ID.
        val wifi = devicesMap.values.filter { it.type == SignalType.WIFI && it.name != HIDDEN }
        val others = devicesMap.values
            .filter { !(it.type == SignalType.WIFI && it.name != HIDDEN) }
        // Namensgleichheits-Index pro Wi-Fi-Namen: speist die Verdächtigkeit.
        val wifiByName = wifi.groupBy { it.name }

        // Wi-Fi-Gruppe: gleiche SSID und gleiche Authentifizierung = ein Netz. Der
        // Gruppen-Schlüssel enthält die Authentifizierung, damit abweichend
        // authentifizierte Netze derselben SSID getrennt sichtbar bleiben.
        val wifiRows = wifi.groupBy { it.name to it.security }.map { (groupKey, ds) ->
            // Angezeigt wird das stärkste nicht veraltete Radio; verschwunden ist das
            // Netz erst, wenn alle Radios veraltet sind.
            val fresh = ds.filter { !it.isStale(nowMs) }
            // Groups from groupBy are never empty, so maxByOrNull always finds a radio here.
            val live = (if (fresh.isNotEmpty()) fresh else ds).maxByOrNull { it.rssi }!!
            // maxBy throws on an empty list; ds always holds at least one radio. The group takes
            // the highest score of its radios.
            val suspicion = ds.map { suspicionOf(it, wifiByName) }.maxBy { it.score }
            val details = if (ds.size > 1) {
                ds.sortedByDescending { it.rssi }
                    .joinToString(" · ") { "${it.band} ${it.rssi}dBm" }
            } else ""
            // This key must match the scheme that membersOf rebuilds, or resolve finds no members
            // for the row.
            buildDeviceRow(
                "wifi:${groupKey.first}|${groupKey.second}", live, details,
                disappeared = ds.all { it.isStale(nowMs) }, isNew = ds.any { isNewDevice(it) },
                suspicion = suspicion
            )
        }
        // Übrige Geräte: eine Zeile pro Gerät, Schlüssel ist die Geräte-ID.
        val otherRows = others.map { d ->
            buildDeviceRow(
                d.id, d, "",
                disappeared = d.isStale(nowMs), isNew = isNewDevice(d),
                suspicion = suspicionOf(d, wifiByName)
            )
        }
        // Sortierung: nahe zuerst, dann Verdächtigkeit, neu, Signalstärke.
        val all = (wifiRows + otherRows).sortedWith(
            compareByDescending<DeviceRow> { it.near }
                .thenByDescending { it.suspicion.level.ordinal }
                .thenByDescending { it.isNew }
                .thenByDescending { it.rssi }
        )
        // Hysterese-Zustand der verschwundenen Zeilen verwerfen (sonst wächst die Map unbegrenzt).
        nearState.keys.retainAll(all.map { it.key }.toSet())
        // Neu-Zähler über alle Zeilen, erst danach die Sichtfilter anwenden.
        newCount = all.count { it.isNew }
        // && binds tighter than ||, so this reads (onlyNew && !isNew) || (onlySuspects && level
        // NONE).
        val filtered = all.filter {
            !(onlyNew && !it.isNew ||
                onlySuspects && it.suspicion.level == SuspicionLevel.NONE)
        }
        // groupStart markiert den Wechsel der Nähe-Gruppe relativ zur sichtbaren Liste.
        return filtered.mapIndexed { i, row ->
            if (i > 0 && filtered[i - 1].near == row.near) row
            else row.copy(groupStart = true)
        }
    }

    /**
     * Without a baseline, no device counts as new.
     */
    private fun isNewDevice(device: SignalDevice) = baseline?.let { !it.contains(device) } ?: false

    /** Verdächtigkeit eines Geräts; Wi-Fi-Geräte werden mit gleichnamigen Netzen verglichen. */
    private fun suspicionOf(
        device: SignalDevice,
        wifiByName: Map<String, List<SignalDevice>>
    ): Suspicion {
        // isNew is true only when a baseline exists and does not contain this device.
        val profiled = baseline?.contains(device) == true
        // Peers exclude the device itself by identity. Hidden networks are not in wifiByName, so
        // they never have peers.
        val peers = if (device.type == SignalType.WIFI) {
            (wifiByName[device.name] ?: emptyList()).filter { it !== device }
        } else emptyList()
        return SuspicionScorer.score(
            device, peers, known = profiled,
            isNew = baseline != null && !profiled
        )
    }

    private fun buildDeviceRow(
        key: String,
        device: SignalDevice,
        bandDetails: String,
        disappeared: Boolean,
        isNew: Boolean,
        suspicion: Suspicion
    ): DeviceRow {
        // Every non-BLE type uses the Wi-Fi threshold.
        val threshold = if (device.type == SignalType.BLE) NEARBY_RSSI_THRESHOLD_BLE
                        else NEARBY_RSSI_THRESHOLD_WIFI
        // Hysterese: einmal nah, bleibt es das, bis es um HYSTERESIS_MARGIN unter den Schwellwert fällt.
        val wasNear = nearState[key] ?: false
        // Example for BLE: the row becomes near at -75 and stays near down to -80. At -78 it stays
        // near if it already was, and is not near otherwise.
        val isNear = device.rssi >= (if (wasNear) threshold - HYSTERESIS_MARGIN else threshold)
        // buildRows writes this state as a side effect, so each build moves the hysteresis on by
        // one step.
        nearState[key] = isNear

        // The displayed name is emptied for hidden and unknown names. hidden keeps the two cases
        // apart.
        val isHidden = device.name == HIDDEN
        return DeviceRow(
            key = key,
            type = device.type,
            name = if (isHidden || device.name == UNKNOWN) "" else device.name,
            hidden = isHidden,
            id = device.id,
            manufacturer = device.manufacturer,
            security = device.security,
            band = device.band,
            bandDetails = bandDetails,
            rssi = device.rssi,
            trend = device.trend(),
            stale = disappeared,
            near = isNear,
            isNew = isNew,
            suspicion = suspicion,
            groupStart = false
        )
    }

    companion object {
        const val PRUNE_AFTER_MS = 300_000L  // Geräte nach 5 Minuten ohne Empfang verwerfen
        const val NEARBY_RSSI_THRESHOLD_BLE = -75
        const val NEARBY_RSSI_THRESHOLD_WIFI = -60
        const val HYSTERESIS_MARGIN = 5      // nah ab -75/-60, nicht mehr nah unter -80/-65
        const val UNKNOWN = "<unknown>"
        const val HIDDEN = "<hidden>"
    }
}
