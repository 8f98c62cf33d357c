package ch.galsarel.signalsweeper

// Riconosce i localizzatori (tracker) dai dati di advertising BLE.
object TrackerDetector {
    private const val APPLE = 0x004C

    fun detect(
        mfgData: Map<Int, ByteArray>,
        uuid16: Set<Int>,
        serviceData16: Map<Int, ByteArray>,
    ): TrackerKind? {
        // Apple: primo byte dei dati produttore 0x12 = Find My.
        val findMyType = mfgData[APPLE]?.firstOrNull()
        if (findMyType == 0x12.toByte()) return TrackerKind.FIND_MY
        if (0xFEED in uuid16) return TrackerKind.TILE
        if (0xFD5A in uuid16) return TrackerKind.SMARTTAG
        val fmdn = serviceData16[0xFEAA]?.firstOrNull()
        if (fmdn == 0x40.toByte() || fmdn == 0x41.toByte()) return TrackerKind.FMDN
        return null
    }
}
