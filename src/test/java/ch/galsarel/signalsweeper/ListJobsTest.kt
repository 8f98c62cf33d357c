/*
 * Runs the whole app under Robolectric and checks the list screen. It covers sorting and sections,
 * fading and pruning, suspicion badges, saving and clearing the baseline, marking a row as known,
 * and the only-new and only-suspects filters. Each test starts with sweeping(), feeds Wi-Fi scans,
 * menu picks or long-presses, then reads the adapter's rows or binds a row view to see what the
 * user sees. Each delivery and each dialog confirmation settles the main looper, so the assertions
 * see the refreshed list.
 */
package ch.galsarel.signalsweeper

import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** Jobs 5 to 10: the list, suspicion, the baseline and the filters. */
@RunWith(RobolectricTestRunner::class)
class ListJobsTest {

    @Test
    fun listSortsNearFirstWithSectionsFadesStaleRowsAndPrunesOldOnes() {
        val a = sweeping().get()
        // Three weak readings of Plain build its rssi history, so the stronger fourth reading
        // shows as a rising trend: the older half averages -80 and the newer -70.
        repeat(3) { wifiScan(a, ap("Plain", "00:00:00:00:00:03", "[WPA2-PSK-CCMP]", -80, 2412)) }
        // Gone was heard 60 s ago, past the Wi-Fi stale limit, and Pruned 400 s ago. Only Gone
        // stays in the list, faded.
        wifiScan(
            a,
            ap("Plain", "00:00:00:00:00:03", "[WPA2-PSK-CCMP]", -60, 2412),
            ap("ESP_cam", "00:00:00:00:00:02", "[WPA2-PSK-CCMP]", -85, 2412),
            ap("Near", "00:00:00:00:00:01", "[WPA2-PSK-CCMP]", -50, 2412),
            ap("Gone", "00:00:00:00:00:04", "[WPA2-PSK-CCMP]", -90, 2412, ageMs = 60_000),
            ap("Pruned", "00:00:00:00:00:05", "[WPA2-PSK-CCMP]", -40, 2412, ageMs = 400_000)
        )
        // Near at -50 and Plain at -60 form the near section. ESP_cam opens the farther section
        // ahead of Gone, which is stale.
        assertEquals(listOf("Near", "Plain", "ESP_cam", "Gone"), rows(a).map { it.name })
        val views = rows(a).indices.map { rowView(a, it) }
        assertEquals(listOf(true, false, true, false), views.map { it.shown(R.id.textSection) })
        assertEquals("Near", views[0].text(R.id.textSection))
        assertEquals("Farther away", views[2].text(R.id.textSection))
        // Near rows are opaque, farther rows fade to 0.7 and stale rows to 0.4.
        assertEquals(listOf(1.0f, 1.0f, 0.7f, 0.4f), views.map { it.findViewById<View>(R.id.card).alpha })
        assertEquals("▲ closer", views[1].text(R.id.textTrend))
        // Near has a single reading, so its trend is stable.
        assertEquals("● stable", views[0].text(R.id.textTrend))
        // The counter shows 3 while four rows are listed, so the stale Gone is not counted.
        assertEquals("3", a.window.decorView.text(R.id.textDevices))
    }

    @Test
    fun suspicionBadgeShowsLevelAndReasons() {
        val a = sweeping().get()
        // All four networks sit at -85, so only their names, security and vendors decide the
        // badges.
        wifiScan(
            a,
            ap("Lobby", "00:00:00:00:00:01", "[ESS]", -85, 2412),
            ap("Cam", "24:0A:C4:00:00:01", "[ESS]", -85, 2412),
            ap("ESP_1234", "00:00:00:00:00:03", "[WPA2-PSK-CCMP]", -85, 2412),
            ap("Home", "00:00:00:00:00:04", "[WPA2-PSK-CCMP]", -85, 2412)
        )
        val badges = rows(a).indices.associate { i ->
            val v = rowView(a, i)
            rows(a)[i].name to (if (v.shown(R.id.textSuspect)) v.text(R.id.textSuspect) + ": " + v.text(R.id.textReasons) else "")
        }
        // Reasons are joined with " · " after the level. Home, a plain WPA2 network, shows no
        // badge at all.
        assertEquals(
            mapOf(
                "ESP_1234" to "HIGH: suspicious name", "Cam" to "MEDIUM: Espressif chip · open network",
                "Lobby" to "LOW: open network", "Home" to ""
            ),
            badges
        )
    }

    @Test
    fun saveBaselineConfirmsMergesActiveDevicesAndPersists() {
        val a = sweeping().get()
        // With nothing heard yet, the save is refused with a toast and no dialog opens.
        menu(a, R.id.action_baseline_save)
        assertEquals("No active devices to save", ShadowToast.getTextOfLatestToast())

        homeBaselineSaved(a)
        assertEquals("Baseline saved: 1 devices", ShadowToast.getTextOfLatestToast())
        wifiScan(a, ap("Office", "00:00:00:00:00:02", "[WPA2-PSK-CCMP]", -50, 2412))
        // A second save merges Office into the stored baseline, giving 2 entries. It also shows
        // the new-device card and enables the only-new filter.
        menu(a, R.id.action_baseline_save)
        confirm()
        assertEquals(2, BaselineStore.load(a)!!.size)
        assertTrue(a.window.decorView.shown(R.id.cardNew))
        assertTrue(menuItem(a, R.id.action_only_new).isEnabled)
    }

    @Test
    fun clearBaselineConfirmsRemovesItAndTurnsOnlyNewOff() {
        val a = sweeping().get()
        homeBaselineSaved(a)
        menu(a, R.id.action_only_new)
        assertTrue(menuItem(a, R.id.action_only_new).isChecked)

        // Clearing also unchecks and disables only-new and hides the card. The list returns to the
        // single Home row.
        menu(a, R.id.action_baseline_clear)
        confirm()
        assertEquals("Baseline cleared", ShadowToast.getTextOfLatestToast())
        assertNull(BaselineStore.load(a))
        assertFalse(menuItem(a, R.id.action_only_new).isChecked)
        assertFalse(menuItem(a, R.id.action_only_new).isEnabled)
        assertFalse(a.window.decorView.shown(R.id.cardNew))
        assertEquals(1, rows(a).size)
    }

    @Test
    fun longPressMarksTheRowKnownOnceABaselineExists() {
        val a = sweeping().get()
        wifiScan(a, ap("Home", "00:00:00:00:00:01", "[WPA2-PSK-CCMP]", -50, 2412))
        // A long-press without a baseline only shows a hint.
        rowView(a, 0).findViewById<View>(R.id.card).performLongClick()
        assertEquals("Save a baseline first", ShadowToast.getTextOfLatestToast())

        menu(a, R.id.action_baseline_save)
        confirm()
        // The two Guest access points share SSID and security, so they form one row. Its
        // long-press adds both to the baseline, taking it from 1 entry to 3.
        wifiScan(
            a,
            ap("Guest", "00:00:00:00:00:02", "[WPA2-PSK-CCMP]", -55, 2412),
            ap("Guest", "00:00:00:00:00:03", "[WPA2-PSK-CCMP]", -58, 5180)
        )
        val guest = rows(a).indexOfFirst { it.name == "Guest" }
        assertTrue(rows(a)[guest].isNew)
        rowView(a, guest).findViewById<View>(R.id.card).performLongClick()
        confirm()
        assertEquals("Added to the baseline", ShadowToast.getTextOfLatestToast())
        assertFalse(rows(a).any { it.isNew })
        assertEquals(3, BaselineStore.load(a)!!.size)
    }

    @Test
    fun filtersShowOnlyNewOrOnlySuspectsWhileTheCounterCountsAllRows() {
        val a = sweeping().get()
        homeBaselineSaved(a)
        // Both networks are new against the Home baseline, and ESP_1 is also suspicious by name.
        wifiScan(
            a,
            ap("Guest", "00:00:00:00:00:02", "[WPA2-PSK-CCMP]", -55, 2412),
            ap("ESP_1", "00:00:00:00:00:03", "[WPA2-PSK-CCMP]", -56, 2412)
        )
        menu(a, R.id.action_only_new)
        assertEquals(setOf("Guest", "ESP_1"), rows(a).map { it.name }.toSet())
        menu(a, R.id.action_only_suspects)
        assertEquals(listOf("ESP_1"), rows(a).map { it.name })
        assertTrue(menuItem(a, R.id.action_only_suspects).isChecked)
        // The new-device counter stays at 2 while only one row is shown.
        assertEquals("2", a.window.decorView.text(R.id.textNewCount))
        // Turning both filters off again restores all three rows.
        menu(a, R.id.action_only_new)
        menu(a, R.id.action_only_suspects)
        assertEquals(3, rows(a).size)
    }
}
