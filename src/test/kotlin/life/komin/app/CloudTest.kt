package life.komin.app

import android.content.Context
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import life.komin.stub.CloudStub
import life.komin.stub.doc
import life.komin.stub.placed
import life.komin.stub.plugged
import life.komin.stub.signUp
import org.json.JSONObject
import org.junit.After
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A test of the app against the stand-in cloud, which runs for each test with one account, [me]. */
@RunWith(RobolectricTestRunner::class)
abstract class CloudTest {
    // The v2 rule queues the app's coroutines for the main thread, as the app's own dispatcher does; the
    // first rule resumed them on whichever thread a request finished, which touched views from there.
    @get:Rule val compose = createEmptyComposeRule()
    val cloud = CloudStub().start()
    val me: CloudStub.Account = cloud.signUp("Mona", "mona@example.com", "secret-1")
    val ctx: Context get() = ApplicationProvider.getApplicationContext()
    /** The MAC of the strip that the tests place. */
    val mac = "A1B2C3D4E5F6"

    /** A kitchen strip with a heater running at 1500 W on outlet 1 and a fridge, off, on outlet 2: the heater and the fridge. */
    fun kitchen(): Pair<JSONObject, JSONObject> {
        cloud.placed(me, mac, "kitchen")
        return cloud.plugged(me, mac, 1, "heater", 1500.0) to cloud.plugged(me, mac, 2, "fridge", 150.0, on = false)
    }

    /** Points the app at the stand-in through its own setting, signed in as [me] unless [signedIn] is false, and starts it. */
    fun launch(signedIn: Boolean = true): ActivityScenario<MainActivity> {
        // Discovery looks on this machine, never at its fixed addresses.
        ctx.getSharedPreferences("komin", Context.MODE_PRIVATE).edit().putString("discovery_host", "127.0.0.1").commit()
        Cloud.init(ctx)
        Store.init(ctx)
        Store.endSession(null)
        Cloud.saveBase(cloud.url)
        if (signedIn) Cloud.saveToken(cloud.newToken(me))
        return ActivityScenario.launch(MainActivity::class.java)
    }

    /** Waits until [text] is on screen. */
    fun waitFor(text: String, timeout: Long = 15000) =
        compose.waitUntil(timeout) { compose.onAllNodes(androidx.compose.ui.test.hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }

    /** Waits until [check] holds, letting the app's main thread run meanwhile (the app's coroutines start there). */
    fun until(check: () -> Boolean) =
        compose.waitUntil(15000) { compose.waitForIdle(); runCatching(check).getOrDefault(false) }

    /** The stand-in's state of outlet [n] of the account's first strip. */
    fun outlet(n: Int): JSONObject = me.doc.getJSONArray("live").getJSONObject(0).getJSONArray("outlets").getJSONObject(n - 1)

    @After fun stopCloud() = cloud.stop()
}
