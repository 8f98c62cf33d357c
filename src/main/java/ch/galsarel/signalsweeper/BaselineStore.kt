/*
 * Persists one baseline as a JSON string under a single key in a private SharedPreferences file;
 * load returns null when nothing is stored or the stored JSON fails to parse.
 */
package ch.galsarel.signalsweeper

import android.content.Context

/** Persists the baseline in SharedPreferences. */
object BaselineStore {
    private const val FILE = "baseline"
    private const val KEY = "data"

    fun load(ctx: Context): Baseline? {
        val json = ctx.getSharedPreferences(FILE, Context.MODE_PRIVATE).getString(KEY, null)
        return json?.let { Baseline.fromJson(it) }
    }

    fun save(ctx: Context, b: Baseline) {
        ctx.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit()
            .putString(KEY, b.toJson()).apply()
    }

    fun clear(ctx: Context) {
        ctx.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().remove(KEY).apply()
    }
}
