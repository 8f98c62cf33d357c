/*
 * Reads two tab-separated asset tables on a background thread: Wi-Fi address prefixes to vendor
 * names, and Bluetooth company IDs to names. Lookups then read these maps. isLoaded and the
 * callback posted to the main thread signal that both tables are filled.
 */
package ch.galsarel.signalsweeper

import android.content.Context
import android.os.Handler
import android.os.Looper

// Tabelle dei produttori caricate dagli assets: OUI Wi-Fi e company ID Bluetooth.
class VendorLookup(private val context: Context) {
    private val ouiMap = HashMap<String, String>()
    private val bleCompanyMap = HashMap<Int, String>()

    @Volatile
    var isLoaded = false
        private set

    fun loadAsync(onLoaded: () -> Unit) {
        Thread {
            loadOui()
            loadBleCompanies()
            isLoaded = true
            Handler(Looper.getMainLooper()).post { onLoaded() }
        }.start()
    }

    private fun loadOui() {
        context.assets.open("oui.txt").bufferedReader().useLines { lines ->
            for (line in lines) {
                val parts = line.split('\t')
                // Lines without exactly one tab are skipped. A repeated prefix keeps the last name
                // read.
                if (parts.size == 2) ouiMap[parts[0]] = parts[1]
            }
        }
    }

    private fun loadBleCompanies() {
        context.assets.open("ble_companies.txt").bufferedReader().useLines { lines ->
            for (line in lines) {
                val parts = line.split('\t')
                if (parts.size != 2) continue
                // IDs are parsed as hex, so "00E0" maps to 224. Lines with an unparsable ID are
                // skipped.
                val id = parts[0].toIntOrNull(16) ?: continue
                bleCompanyMap[id] = parts[1]
            }
        }
    }

    fun wifiVendor(bssid: String): String {
        val hex = bssid.replace(":", "").uppercase()
        if (hex.length < 6) return ""
        // The longest prefix is tried first, so a 9- or 7-digit block beats the 6-digit one.
        // "aa:bb:cc:dd:ee:ff" becomes "AABBCCDDEEFF" and checks "AABBCCDDE", then "AABBCCD", then
        // "AABBCC".
        for (len in intArrayOf(9, 7, 6)) {
            if (hex.length >= len) {
                val vendor = ouiMap[hex.substring(0, len)]
                if (vendor != null) return vendor
            }
        }
        return ""
    }

    fun bleCompanyName(id: Int): String {
        if (id < 0) return ""
        // Unknown IDs fall back to their hex form, and negative IDs give an empty string.
        return bleCompanyMap[id] ?: id.toString(16)
    }
}
