package ch.galsarel.signalsweeper

import android.app.Activity
import android.os.Looper
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * Starts the app through its manifest's launcher intent, as Android does, and lets start-up
 * finish: the vendor tables load on their own thread and post back to the main looper.
 */
fun launchApp(): ActivityController<MainActivity> {
    val app = RuntimeEnvironment.getApplication()
    val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    val type = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
    @Suppress("UNCHECKED_CAST")
    val controller = Robolectric.buildActivity(type, intent).setup() as ActivityController<MainActivity>
    val vendors = MainActivity::class.java.getDeclaredField("vendorLookup")
        .apply { isAccessible = true }.get(controller.get()) as VendorLookup
    val deadline = System.currentTimeMillis() + 10_000
    while (!vendors.isLoaded && System.currentTimeMillis() < deadline) Thread.sleep(5)
    shadowOf(Looper.getMainLooper()).idle()
    return controller
}
