/*
 * Draws the samples passed to setData as a polyline over the 30 seconds ending at the given now.
 * It adds labelled dBm gridlines and a dot on the last sample. setData copies the list, stores the
 * time reference and invalidates. onDraw recomputes all geometry from the current view size on
 * every pass, so setData is the only input it reads.
 */
package ch.galsarel.signalsweeper

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat

/**
 * Grafico minimale della storia RSSI dell'ultima finestra temporale: asse X
 * = tempo (finestra mobile di [WINDOW_MS]), asse Y = dBm su scala fissa
 * ([BOTTOM_DBM]..[TOP_DBM]).
 */
class RssiGraphView @JvmOverloads constructor(
    ctx: Context,
    attrs: AttributeSet? = null,
) : View(ctx, attrs) {

    private var samples: List<TrackSession.Sample> = emptyList()
    private var nowMs: Long = 0L

    private val density = resources.displayMetrics.density
    private val grid = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(ctx, R.color.border)
        strokeWidth = density
    }
    private val label = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(ctx, R.color.text_muted)
        textSize = 11 * density
    }
    private val line = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(ctx, R.color.accent)
        strokeWidth = 2.5f * density
        style = Paint.Style.STROKE
        strokeJoin = Paint.Join.ROUND
        strokeCap = Paint.Cap.ROUND
    }
    private val dot = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(ctx, R.color.accent)
    }
    private val path = Path()

    fun setData(newSamples: List<TrackSession.Sample>, now: Long) {
        // The copy means that later changes to the caller's list don't affect the drawing until
        // the next setData.
        samples = newSamples.toList()
        nowMs = now
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val left = 40 * density
        // The left 40dp is a margin for the dBm labels drawn at x = 0. The plot keeps 4dp free on
        // the right and 6dp top and bottom.
        val pad = 6 * density
        // Larghezza e altezza dell'area di disegno.
        val plotW = width - left - 4 * density
        val top = pad
        val plotH = height - pad - 6 * density

        fun yOf(dbm: Int): Float {
            // Values above −30 are clamped to the top and values below −100 to the bottom.
            // Example: −65 gives 35 / 70 = 0.5, halfway down the plot.
            val ratio = (TOP_DBM - dbm).coerceIn(0, TOP_DBM - BOTTOM_DBM) /
                (TOP_DBM - BOTTOM_DBM).toFloat()
            return top + ratio * plotH
        }
        fun xOf(t: Long): Float {
            // Example: a sample at nowMs − 15000 gives ratio 0.5, the middle of the plot. A sample
            // at nowMs lands on the right edge.
            val ratio = (t - (nowMs - WINDOW_MS)) / WINDOW_MS.toFloat()
            return left + ratio * plotW
        }

        // Griglia orizzontale a intervalli fissi di 35 dB (scala −30..−100).
        for (dbm in intArrayOf(TOP_DBM, TOP_DBM - 35, BOTTOM_DBM)) {
            val y = yOf(dbm)
            canvas.drawLine(left, y, left + plotW, y, grid)
            // The 4dp downward offset roughly centres the label text on its gridline.
            canvas.drawText(dbm.toString(), 0f, y + 4 * density, label)
        }

        // Samples are connected in list order, not sorted by time, so the caller's order decides
        // the shape of the line.
        val inWindow = samples.filter { it.t >= nowMs - WINDOW_MS }
        // With nothing in the window, only the grid is drawn.
        if (inWindow.isEmpty()) return
        path.reset()
        inWindow.forEachIndexed { i, s ->
            if (i == 0) path.moveTo(xOf(s.t), yOf(s.rssi)) else path.lineTo(xOf(s.t), yOf(s.rssi))
        }
        canvas.drawPath(path, line)
        val last = inWindow.last()
        // The dot marks the last sample in list order, which is the newest only if the list is
        // time-ordered.
        canvas.drawCircle(xOf(last.t), yOf(last.rssi), 4 * density, dot)
    }

    private companion object {
        /** Finestra visibile del grafico. */
        const val WINDOW_MS = 30_000L
        const val TOP_DBM = -30
        const val BOTTOM_DBM = -100
    }
}
