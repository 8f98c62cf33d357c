/*
 * Robolectric tests drive MainActivity through its real views: a row tap opens the track panel,
 * whose texts, tone and vibration are checked, and back or close hides it again. The theme menu is
 * checked for the night mode it applies, the mode it saves and how that mode is reapplied at
 * application start. After recreation the activity must keep the same view model, and with it the
 * scan, the tracked device and the filters. The bindings must resolve to the very views the
 * activity shows.
 */
package ch.galsarel.signalsweeper

import android.os.Looper
import android.os.Vibrator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.SwitchCompat
import androidx.lifecycle.ViewModelProvider
import ch.galsarel.signalsweeper.databinding.ActivityMainBinding
import ch.galsarel.signalsweeper.databinding.ItemSignalBinding
import ch.galsarel.signalsweeper.databinding.PanelTrackBinding
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToneGenerator

/** Jobs 11 to 13: tracking, the theme and recreation; and the committed view bindings. */
@RunWith(RobolectricTestRunner::class)
class TrackJobsTest {

    /**
     * Clicking the card of row i opens tracking for that signal, and settle follows so callers
     * assert after the click's effects.
     */
    private fun track(a: MainActivity, i: Int) {
        rowView(a, i).findViewById<View>(R.id.card).performClick()
        settle()
    }

    @Test
    fun tappingARowOpensTheTrackPanelAndDrivesTheBeeper() {
        val a = sweeping().get()
        wifiScan(a, ap("Home", "24:0A:C4:00:00:01", "[WPA2-PSK-CCMP]", -50, 2437))
        track(a, 0)
        val panel = a.findViewById<View>(R.id.panelTrack)
        assertTrue(panel.shown(R.id.panelTrack) && panel.shown(R.id.textTrackHint))
        assertEquals("Wi-Fi", panel.text(R.id.textTrackType))
        assertEquals("Home", panel.text(R.id.textTrackName))
        assertEquals("24:0A:C4:00:00:01  ·  Espressif Inc.  ·  WPA2  ·  2.4 GHz", panel.text(R.id.textTrackDetails))
        // A single -50 dBm reading makes current and peak equal and the trend stable.
        assertEquals("-50 dBm", panel.text(R.id.textTrackRssi))
        assertEquals("Peak -50 dBm", panel.text(R.id.textTrackPeak))
        assertEquals("● stable", panel.text(R.id.textTrackTrend))
        // Idling the main looper for one second lets the beeper run, and the tone generator shadow
        // records what it played.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(ShadowToneGenerator.getPlayedTones().isNotEmpty())

        // With vibration switched on, the next second of idling must produce a 30 ms vibration.
        a.findViewById<SwitchCompat>(R.id.switchVibrate).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(30L, shadowOf(a.getSystemService(Vibrator::class.java)).milliseconds)

        // Both the back dispatcher and the close button must hide the panel, so the row is tracked
        // again between the two checks.
        a.onBackPressedDispatcher.onBackPressed()
        assertFalse(panel.shown(R.id.panelTrack))
        track(a, 0)
        a.findViewById<View>(R.id.buttonTrackClose).performClick()
        assertFalse(panel.shown(R.id.panelTrack))
    }

    @Test
    fun themeMenuCyclesSavesAndAppliesAtNextStart() {
        val app = launchApp()
        // From the default, the first tap selects light and the second selects dark, which is
        // saved and switches the color resources.
        menu(app.get(), R.id.action_theme)
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode())
        assertEquals("Theme: light", menuItem(app.get(), R.id.action_theme).title.toString())
        menu(app.get(), R.id.action_theme)
        assertEquals("dark", ThemePrefs.mode(app.get()))
        assertEquals(0xFF101418.toInt(), app.get().getColor(R.color.bg))
        assertEquals("Theme: dark", menuItem(app.get(), R.id.action_theme).title.toString())

        // Resetting to follow-system and rerunning the application's onCreate shows that the saved
        // dark choice is applied at start. Default night mode is process-wide, so it is reset
        // afterwards.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        (RuntimeEnvironment.getApplication() as SweeperApp).onCreate()
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
    }

    @Test
    fun recreationKeepsScanTrackFiltersAndBaseline() {
        val controller = sweeping()
        val a = controller.get()
        homeBaselineSaved(a)
        track(a, 0)
        menu(a, R.id.action_only_suspects)
        val vm = ViewModelProvider(a)[MainViewModel::class.java]

        // recreate rebuilds the activity, and the view model must come back as the same instance
        // that carries the state across.
        controller.recreate()
        settle()
        val b = controller.get()
        assertSame(vm, ViewModelProvider(b)[MainViewModel::class.java])
        assertEquals("Stop", b.window.decorView.text(R.id.buttonToggle))
        // With suspects only still checked, the freshly advertised address is the sole row and the
        // single new one.
        advertise(b, "AA:00:00:00:00:01", -60, adv(uuid = 0xFEED))
        assertTrue(b.window.decorView.shown(R.id.panelTrack))
        assertEquals("Home", b.window.decorView.text(R.id.textTrackName))
        assertTrue(menuItem(b, R.id.action_only_suspects).isChecked)
        assertEquals("1", b.window.decorView.text(R.id.textNewCount))
        assertEquals(listOf("AA:00:00:00:00:01"), rows(b).map { it.id })
    }

    @Test
    fun committedBindingsBindTheirLayouts() {
        val a = launchApp().get()
        // assertSame proves that each binding field is the activity's own view.
        val root = a.findViewById<ViewGroup>(android.R.id.content).getChildAt(0)
        assertSame(a.findViewById(R.id.buttonToggle), ActivityMainBinding.bind(root).buttonToggle)
        val panel = a.findViewById<View>(R.id.panelTrack)
        assertSame(a.findViewById(R.id.graphTrack), PanelTrackBinding.bind(panel).graphTrack)
        // Inflating with attachToRoot false leaves the list untouched.
        val item = ItemSignalBinding.inflate(LayoutInflater.from(a), a.findViewById(R.id.recyclerView), false)
        assertEquals(a.getString(R.string.badge_new), item.textNew.text.toString())
    }
}
