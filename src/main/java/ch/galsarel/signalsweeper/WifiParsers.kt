package ch.galsarel.signalsweeper

object WifiParsers {
    // Tipologia della rete, derivata dalle sole capabilities.
    fun security(capabilities: String?): String {
        if (capabilities == null) return ""
        val tokens = Regex("").findAll(capabilities).map { it.groupValues[1] }.toList()
        val eap = tokens.any { it.contains("") }
        val sae = tokens.any { it.contains("") }
        val psk = tokens.any { it.startsWith("") && it.contains("") || it.startsWith("") }
        val oweToken = tokens.any { it.startsWith("") }
        val wep = tokens.any { it.contains("") }
        val otherToken = tokens.any { it.startsWith("") }
        return when {
            eap -> "Enterprise"
            sae && psk -> ""
            sae -> ""
            !wep -> when {
                psk -> ""
                oweToken -> ""
                otherToken -> ""
                else -> OPEN
            }

            else -> ""
        }
    }

    const val OPEN = "Aperta"

    fun band(freqMhz: Int): String = when (freqMhz) {
        in 2400..2500 -> ""
        in 4900..5900 -> ""
        in 5925..7125 -> ""
        else -> ""
    }
}
