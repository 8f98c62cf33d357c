/*
 * Turns raw scan fields into display labels. security() classifies bracketed capability tokens,
 * and band() maps a frequency to its band name.
 */
package ch.galsarel.signalsweeper

object WifiParsers {
    // Tipologia della rete, derivata dalle sole capabilities.
    fun security(capabilities: String?): String {
        if (capabilities == null) return ""
        // "[WPA2-PSK-CCMP][ESS]" yields the tokens "WPA2-PSK-CCMP" and "ESS". That makes psk true
        // and gives "WPA2".
        val tokens = Regex("\\[([^\\]]+)]").findAll(capabilities).map { it.groupValues[1] }.toList()
        val eap = tokens.any { it.contains("EAP") }
        val sae = tokens.any { it.contains("SAE") }
        val psk = tokens.any { it.startsWith("WPA2") && it.contains("PSK") || it.startsWith("RSN-PSK") }
        val oweToken = tokens.any { it.startsWith("OWE") }
        val wep = tokens.any { it.contains("WEP") }
        val otherToken = tokens.any { it.startsWith("WPA") }
        // Branch order sets precedence: any EAP token wins, SAE together with PSK is reported as
        // mixed, and WEP is only checked once SAE is absent.
        return when {
            eap -> "Enterprise"
            sae && psk -> "WPA2/WPA3"
            sae -> "WPA3"
            !wep -> when {
                psk -> "WPA2"
                oweToken -> "OWE"
                otherToken -> "WPA"
                else -> OPEN
            }

            else -> "WEP"
        }
    }

    const val OPEN = "Aperta"

    /**
     * Frequencies that fall between the ranges, such as 5910 MHz, give an empty string.
     */
    fun band(freqMhz: Int): String = when (freqMhz) {
        in 2400..2500 -> "2.4 GHz"
        in 4900..5900 -> "5 GHz"
        in 5925..7125 -> "6 GHz"
        else -> ""
    }
}
