package ch.galsarel.signalsweeper

// Tipo di localizzatore riconosciuto.

enum class TrackerKind {
    FIND_MY, TILE, SMARTTAG, FMDN
}
