/*
 * Binds DeviceRow items into item_signal cards for a RecyclerView. Each card shows a section
 * header, type, name, details line, RSSI value with coloured bar, trend, badges, suspicion badge
 * and opacity. The Diff callback matches rows by key and rebinds a row only when it is no longer
 * equal to the previous one. Clicks and long clicks pass the row bound at that moment to the two
 * callbacks. rssiToneRes is a top-level mapping from dBm to a colour resource, used here for both
 * the RSSI text and the bar.
 */
@file:JvmName("SignalAdapterKt")

package ch.galsarel.signalsweeper

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.progressindicator.LinearProgressIndicator

class SignalAdapter(
    private val onClick: (DeviceRow) -> Unit,
    private val onLongClick: (DeviceRow) -> Unit,
) : ListAdapter<DeviceRow, SignalAdapter.ViewHolder>(Diff) {

    /**
     * Child views are looked up once per inflated card, so binding does not search the view tree
     * each time.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val section: TextView = view.findViewById(R.id.textSection)
        val card: View = view.findViewById(R.id.card)
        val type: TextView = view.findViewById(R.id.textType)
        val name: TextView = view.findViewById(R.id.textName)
        val details: TextView = view.findViewById(R.id.textDetails)
        val rssi: TextView = view.findViewById(R.id.textRssi)
        val bar: LinearProgressIndicator = view.findViewById(R.id.barRssi)
        val trend: TextView = view.findViewById(R.id.textTrend)
        val open: TextView = view.findViewById(R.id.textOpen)
        val newBadge: TextView = view.findViewById(R.id.textNew)
        val suspect: TextView = view.findViewById(R.id.textSuspect)
        val reasons: TextView = view.findViewById(R.id.textReasons)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_signal, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position)
        val ctx = holder.itemView.context

        // Intestazione di sezione prima di ogni gruppo.
        holder.section.isVisible = item.groupStart
        // The text is set even when the header is hidden, so a recycled holder never keeps a stale
        // label.
        holder.section.setText(if (item.near) R.string.section_near else R.string.section_far)

        // Any type other than BLE is labelled as Wi-Fi.
        holder.type.setText(if (item.type == SignalType.BLE) R.string.type_ble else R.string.type_wifi)

        // hidden wins over a non-blank name. A blank name on a visible network falls back to the
        // unnamed label.
        holder.name.text = when {
            item.hidden -> ctx.getString(R.string.label_hidden)
            item.name.isNotBlank() -> item.name
            else -> ctx.getString(R.string.label_unnamed)
        }

        // Badge di rete aperta (solo Wi‑Fi).
        val openNet = item.type == SignalType.WIFI && item.security == WifiParsers.OPEN
        holder.open.isVisible = openNet
        // The localized "open" label replaces the OPEN value for BLE rows too. Any other security
        // value is shown as stored.
        val securityLabel = if (item.security == WifiParsers.OPEN) ctx.getString(R.string.security_open) else item.security
        // Blank parts are filtered out so no doubled separators appear. The else branch always
        // leads with id, even if blank, and uses band instead of bandDetails.
        holder.details.text = if (item.bandDetails.isNotBlank()) {
            listOf(item.manufacturer, securityLabel, item.bandDetails)
                .filter { it.isNotBlank() }.joinToString("  ·  ")
        } else {
            // Senza dettagli di banda l'identificativo del segnale apre la riga.
            listOf(item.id)
                .plus(listOf(item.manufacturer, securityLabel, item.band)
                    .filter { it.isNotBlank() })
                .joinToString("  ·  ")
        }

        // Example: −60 dBm fails the −50 test but passes −65, so it gets the warn colour.
        val color = ContextCompat.getColor(ctx, rssiToneRes(item.rssi))
        holder.rssi.text = ctx.getString(R.string.rssi_dbm, item.rssi)
        holder.rssi.setTextColor(color)
        // Text and bar share one colour. In the progress mapping below, integer division makes −65
        // dBm (35 × 100 / 70) exactly 50%. −30 and stronger cap at 100, and −100 and weaker floor
        // at 0. false skips animation.
        holder.bar.setIndicatorColor(color)
        // Mappa approssimativa dBm (−100..−30) a 0..100%.
        holder.bar.setProgressCompat(((item.rssi + 100) * 100 / 70).coerceIn(0, 100), false)

        holder.trend.setText(
            when (item.trend) {
                // Only 1 and −1 have their own labels. Any other trend value is shown as stable.
                1 -> R.string.trend_closer
                -1 -> R.string.trend_away
                else -> R.string.trend_stable
            },
        )

        // Listeners are reassigned on every bind so that a recycled card reports the row it now
        // shows, not an earlier one.
        holder.card.setOnClickListener { onClick(item) }
        holder.card.setOnLongClickListener {
            onLongClick(item)
            // Returning true consumes the long press, so no click event follows it.
            true
        }
        holder.newBadge.isVisible = item.isNew

        bindSuspicion(holder, item.suspicion)

        // Opacità ridotta per i segnali non aggiornati e per quelli lontani.
        holder.card.alpha = when {
            // stale is checked first, so a stale near row is still dimmed to 0.4.
            item.stale -> 0.4f
            item.near -> 1.0f
            else -> 0.7f
        }
    }

    /**
     * Badge "ospite sospetto" + ragioni. Compare solo se c'è sospetto.
     */
    private fun bindSuspicion(holder: ViewHolder, s: Suspicion) {
        val ctx = holder.itemView.context
        // Both views are hidden explicitly because a recycled holder may still show the previous
        // row's badge.
        if (s.level == SuspicionLevel.NONE) {
            holder.suspect.isVisible = false
            holder.reasons.isVisible = false
            return
        }
        val high = s.level == SuspicionLevel.HIGH
        holder.suspect.isVisible = true
        holder.suspect.setText(
            when (s.level) {
                // The else branch covers LOW and any other level except NONE, which returned
                // above.
                SuspicionLevel.HIGH -> R.string.suspect_high
                SuspicionLevel.MEDIUM -> R.string.suspect_medium
                else -> R.string.suspect_low
            },
        )
        // Only HIGH gets the danger style. MEDIUM and LOW share the warn style.
        holder.suspect.setBackgroundResource(
            if (high) R.drawable.bg_badge_danger else R.drawable.bg_badge_warn,
        )
        holder.suspect.setTextColor(
            ContextCompat.getColor(ctx, if (high) R.color.danger else R.color.warn),
        )
        holder.reasons.isVisible = true
        // Reasons appear in list order. An empty list leaves the reasons view visible with empty
        // text.
        holder.reasons.text = s.reasons.joinToString(" · ") { ctx.getString(reasonRes(it)) }
    }

    /**
     * This when has no else branch, so as an expression it must cover every SuspicionReason. A new
     * reason needs a string mapping here before the code compiles.
     */
    private fun reasonRes(r: SuspicionReason): Int = when (r) {
        SuspicionReason.OPEN_NETWORK -> R.string.reason_open
        SuspicionReason.ESPRESSIF -> R.string.reason_espressif
        SuspicionReason.SUSPICIOUS_SSID -> R.string.reason_ssid
        SuspicionReason.HIDDEN_STRONG -> R.string.reason_hidden_strong
        SuspicionReason.TWIN_OPEN -> R.string.reason_twin_open
        SuspicionReason.TWIN_VENDOR -> R.string.reason_twin_vendor
        SuspicionReason.TRACKER_FIND_MY -> R.string.reason_tracker_findmy
        SuspicionReason.TRACKER_TILE -> R.string.reason_tracker_tile
        SuspicionReason.TRACKER_SMARTTAG -> R.string.reason_tracker_smarttag
        SuspicionReason.TRACKER_FMDN -> R.string.reason_tracker_fmdn
        SuspicionReason.STRONG_SIGNAL -> R.string.reason_strong
        SuspicionReason.NEW_IN_BASELINE -> R.string.reason_new
    }

    private object Diff : DiffUtil.ItemCallback<DeviceRow>() {
        /**
         * Matching by key lets the list animate a row's update in place instead of removing and
         * reinserting it. Contents use equals, so any changed field rebinds the row.
         */
        override fun areItemsTheSame(a: DeviceRow, b: DeviceRow): Boolean = a.key == b.key
        override fun areContentsTheSame(a: DeviceRow, b: DeviceRow): Boolean = a == b
    }
}

/** Colore semantico per livello: vicino = caldo, lontano = freddo. */
@ColorRes
fun rssiToneRes(rssi: Int): Int = when {
    // The thresholds are inclusive and checked from strongest down: −50 and above is danger,
    // −51..−65 is warn, −66..−80 is signal_mid, and below −80 is muted.
    rssi >= -50 -> R.color.danger
    rssi >= -65 -> R.color.warn
    rssi >= -80 -> R.color.signal_mid
    else -> R.color.text_muted
}
