package ch.galsarel.signalsweeper

import android.content.Context
import androidx.appcompat.app.AppCompatDelegate

// Scelta del tema (sistema / chiaro / scuro). Si appoggia alle API native
// di AppCompatDelegate.
object ThemePrefs {
    private const val FILE = "settings"
    private const val KEY = "theme_mode"

    val MODES = listOf("system", "light", "dark")

    fun mode(ctx: Context): String {
        val saved = ctx.getSharedPreferences(FILE, Context.MODE_PRIVATE)
            .getString(KEY, null)
        return if (saved in MODES) saved!! else "system"
    }

    fun apply(mode: String) {
        AppCompatDelegate.setDefaultNightMode(
            when (mode) {
                "light" -> AppCompatDelegate.MODE_NIGHT_NO
                "dark" -> AppCompatDelegate.MODE_NIGHT_YES
                else -> AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
            }
        )
    }

    // Passa al tema successivo del ciclo e lo applica. Restituisce il
    // nuovo valore.
    fun next(ctx: Context): String {
        val i = (MODES.indexOf(mode(ctx)) + 1) % MODES.size
        val v = MODES[i]
        ctx.getSharedPreferences(FILE, Context.MODE_PRIVATE)
            .edit().putString(KEY, v).apply()
        apply(v)
        return v
    }
}
