/*
 * Records inventoried devices and tells whether a scanned device is already known, either by type
 * plus case-insensitive ID or, for BLE devices with a real name, by name plus manufacturer ID.
 * Both lookup sets are built once at construction, so withAdded returns a new Baseline rather than
 * changing this one.
 */
package ch.galsarel.signalsweeper

import org.json.JSONArray
import org.json.JSONObject

/** A reference snapshot of the environment devices you've inventoried. */
class Baseline(val entries: List<BaselineEntry>, val savedAt: Long) {

    /**
     * IDs are uppercased both here and in contains, so "aa:bb" and "AA:BB" count as the same
     * device.
     */
    private val ids = entries.map { it.type to it.id.uppercase() }.toSet()
    private val bleSignatures = entries
        .filter { it.type == SignalType.BLE && hasName(it.name) }
        .map { it.name to it.mfgId }
        .toSet()

    val size: Int get() = entries.size

    fun contains(d: SignalDevice): Boolean {
        if (ids.contains(d.type to d.id.uppercase())) return true
        // BLE devices without an ID match are also recognised by their
        // advertised name + manufacturer ID.
        if (d.type == SignalType.BLE && hasName(d.name)) {
            return bleSignatures.contains(d.name to d.mfgId)
        }
        return false
    }

    fun withAdded(devices: Collection<SignalDevice>): Baseline {
        // Devices this baseline already recognises, by ID or by BLE signature, are skipped, and
        // savedAt is carried over unchanged.
        val added = devices.filterNot { contains(it) }.map { it.toEntry() }
        return Baseline(entries + added, savedAt)
    }

    fun toJson(): String {
        val root = JSONObject().put("savedAt", savedAt)
        val arr = JSONArray()
        for (e in entries) arr.put(
            JSONObject().put("t", e.type.name).put("id", e.id).put("n", e.name).put("m", e.mfgId)
        )
        root.put("entries", arr)
        return root.toString()
    }

    companion object {
        fun from(devices: Collection<SignalDevice>, nowMs: Long = System.currentTimeMillis()) =
            Baseline(devices.map { it.toEntry() }, nowMs)

        /**
         * A missing key, a wrong value type or an unknown SignalType name makes the whole parse
         * return null instead of a partial baseline.
         */
        fun fromJson(json: String): Baseline? = try {
            val root = JSONObject(json)
            val arr = root.getJSONArray("entries")
            val entries = (0 until arr.length()).map { i ->
                val o = arr.getJSONObject(i)
                BaselineEntry(
                    type = SignalType.valueOf(o.getString("t")),
                    id = o.getString("id"),
                    name = o.getString("n"),
                    mfgId = o.getInt("m")
                )
            }
            Baseline(entries, root.getLong("savedAt"))
        } catch (e: Exception) {
            null
        }

        private fun SignalDevice.toEntry() = BaselineEntry(type, id, name, mfgId)

        /**
         * Blank or placeholder names are excluded so that unnamed BLE devices never match each
         * other on manufacturer ID alone.
         */
        private fun hasName(n: String) = n.isNotBlank() && n != DeviceStore.UNKNOWN
    }
}
