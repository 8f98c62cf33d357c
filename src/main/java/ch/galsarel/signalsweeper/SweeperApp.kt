package ch.galsarel.signalsweeper

import android.app.Application

// Applicazione: applica il tema salvato all'avvio dell'app.
class SweeperApp : Application() {
    override fun onCreate() {
        super.onCreate()
        ThemePrefs.apply(ThemePrefs.mode(this))
    }
}
