package ch.galsarel.signalsweeper

/**
 * Motivi della valutazione di sospetto. Pesi per il punteggio 0..100.
 * AVVERTENZA: euristica, non diagnostica. Le combinazioni di indicatori si
 * sommano; un dispositivo con un solo indicatore debole resta a "basso".
 * Un dispositivo approvato nella baseline non viene mai segnalato.
 */
enum class SuspicionReason(val weight: Int) {
    /**
     * Weights are summed and capped at 100. SUSPICIOUS_SSID alone (60) already reaches HIGH, while
     * ESPRESSIF alone (25) stays LOW.
     */
    OPEN_NETWORK(20),      // Wi-Fi senza crittografia
    ESPRESSIF(25),         // chip Espressif
    SUSPICIOUS_SSID(60),   // keyGrabber, pinEapple, Deauther, "AirDrive", AI-Thinker…
    HIDDEN_STRONG(15),     // SSID vuoto + segnale forte = hotspot sconosciuto nelle vicinanze
    TWIN_OPEN(45),         // gemella con sicurezza diversa (aperta vs crittografata)
    TWIN_VENDOR(15),       // gemella di una rete nota, altro produttore chipset AP
    TRACKER_FIND_MY(40),   // tracker Find My
    TRACKER_TILE(40),      // Tile Bluetooth
    TRACKER_SMARTTAG(40),  // Galaxy SmartTag / SmartTag+
    TRACKER_FMDN(40),      // tracker compatibile Google Find My Device Network
    /**
     * STRONG_SIGNAL and NEW_IN_BASELINE are only added on top of another reason, never on their
     * own.
     */
    STRONG_SIGNAL(15),     // è vicino
    NEW_IN_BASELINE(15),   // compare ora ma c'erano scansioni precedenti senza di lui
}
