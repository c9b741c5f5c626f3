/*
 * Exercises the strip, device and room screens against the stub cloud, mostly by changing
 * something on screen and then polling the stub's JSON document until the request arrives. desk()
 * seeds a named strip in the kitchen with a heater on outlet 1, plus an office, and the small
 * getters read the first entry of any array in me.doc. Taps scroll the list first, wait for the
 * text and then click a clickable match, so the text can also appear on other nodes that are not
 * clickable. The Wi-Fi setup test also fakes the strip's setup server, the Wi-Fi scan and the
 * network callback. The last tests call DeviceGuess and Protection.inRange directly.
 */
package life.komin.app

import android.content.Context
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import java.time.LocalDate
import java.time.ZoneId
import life.komin.stub.StripDevice
import life.komin.stub.doc
import life.komin.stub.placed
import life.komin.stub.plugIn
import life.komin.stub.plugged
import life.komin.stub.room
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowScanResult

/** A tall screen, so that the lists are all laid out. */
@Config(qualifiers = "w411dp-h2000dp")
class StripsTest : CloudTest() {

    /** "Desk strip" in the kitchen, a heater running on outlet 1; an office to move to. */
    private fun desk() {
        // Puts the strip with the test's mac into the kitchen; the edits that follow change the
        // stub's document directly instead of going through requests.
        cloud.placed(me, mac, "kitchen")
        me.doc.getJSONArray("strips").getJSONObject(0).put("name", "Desk strip")
        cloud.plugged(me, mac, 1, "heater", 1500.0)
        cloud.room(me, "office")
        // The strip's live entry gets a last-seen time and a module MAC, both shown under Strip
        // details.
        live().put("last_seen", LocalDate.of(2026, 12, 10).atTime(8, 15).atZone(ZoneId.systemDefault()).toOffsetDateTime().toString())
            .put("module_mac", "AA:BB:CC:00:11:22")
    }

    /**
     * Returns the first element of the named array, so strip(), live() and device() assume one
     * entry exists; the same helper reads rooms, schedules and detected.
     */
    private fun strip(k: String = "strips"): JSONObject = me.doc.getJSONArray(k).getJSONObject(0)
    private fun live(): JSONObject = strip("live")
    private fun device(): JSONObject = strip("devices")
    /** Brings [text] into the screen's list, where the list holds it. */
    private fun scrollTo(text: String) { runCatching { compose.onAllNodes(hasScrollAction())[0].performScrollToNode(hasText(text)) } }
    /**
     * Picks the last matching node; with no match the index is -1 and the lookup fails.
     */
    private fun last(m: androidx.compose.ui.test.SemanticsMatcher) = compose.onAllNodes(m).let { it[it.fetchSemanticsNodes().size - 1] }
    /**
     * i chooses among clickable nodes with the same text, such as a button and its confirming
     * dialog button.
     */
    private fun tap(text: String, i: Int = 0) {
        scrollTo(text); waitFor(text); compose.onAllNodes(hasText(text) and hasClickAction())[i].performClick()
    }

    /** Opens the kitchen from the home's rooms (its name is also on the running heater's row). */
    private fun openKitchen() { waitFor("1 on"); compose.onNode(hasText("Kitchen") and hasText("1 on")).performClick() }

    /**
     * Waiting for "Outlets" means the strip's own screen has opened.
     */
    private fun openStrip() {
        desk(); launch(); waitFor("Desk strip"); tap("Desk strip"); waitFor("Outlets")
    }

    @Test
    fun aStripShowsItsDetailsAndIsRenamedProtectedLockedRestartedMovedAndRemoved() {
        openStrip()
        // Waiting for mac confirms that the strip's details show its MAC.
        waitFor("Heater"); waitFor("Strip details"); waitFor(mac)
        waitFor(Str(false).lastUpdate); waitFor("2026-12-10 8:15 am"); waitFor(Str(false).wifiModule); waitFor("AA:BB:CC:00:11:22")
        // The only text field here is the strip name, and its Save button is the first one on the
        // screen.
        compose.onNode(hasSetTextAction()).performTextReplacement("Work strip")
        compose.onAllNodesWithText("Save")[0].performClick()
        until { strip().getString("name") == "Work strip" }
        // The second "+" belongs to a protection stepper; one tap shows 255 V, and the last Save
        // stores it as v_max 255 in the live protection object.
        scrollTo("Temperature: warn / cut off"); compose.onAllNodesWithText("+")[1].performClick()
        waitFor("255 V"); last(hasText("Save") and hasClickAction()).performClick()
        until { live().optJSONObject("protection")?.optInt("v_max") == 255 }
        // The child lock switch is the last toggle on the screen.
        scrollTo("Child lock"); last(isToggleable()).performClick()
        until { live().optBoolean("child_lock") }
        tap("On")
        until { live().optString("power_on") == "on" }
        // The first tap opens the confirmation and the second, index 1, confirms it; outlet 1 then
        // reads off with 0 W.
        tap("Restart (off for 10 s)"); tap("Restart (off for 10 s)", 1)
        until { outlet(1).let { !it.getBoolean("on") && it.getDouble("power_w") == 0.0 } }
        tap("Office")
        // The stub room id is a string, so the strip's room_id is turned to a string before
        // comparing.
        until { strip().get("room_id").toString() == cloud.room(me, "office") }
        tap("Remove strip"); tap("Remove")
        waitFor("My Home")
        assertEquals(0, me.doc.getJSONArray("strips").length())
        // A removed strip leaves the account's strips and comes back in detected under the same
        // mac.
        assertEquals(mac, strip("detected").getString("mac"))
    }

    @Test
    fun theRestartAsksFirstAndCancelSendsNothing() {
        openStrip()
        tap("Restart (off for 10 s)")
        waitFor("waits 10 seconds")
        tap("Cancel")
        compose.onAllNodesWithText("waits 10 seconds", substring = true).fetchSemanticsNodes().let { assertTrue(it.isEmpty()) }
        // Cancelling closes the dialog, and no request ending in /cycle reaches the stub.
        assertFalse(cloud.log.any { it.endsWith("/cycle") })
    }

    @Test
    fun aDeviceIsRenamedKeptOnGivenRulesAndATimerAndRemoved() {
        // "Heater" appears on more than one node, and the first one opens the device screen.
        desk(); launch(); waitFor("Heater"); compose.onAllNodesWithText("Heater")[0].performClick()
        waitFor("Device name")
        compose.onNode(hasSetTextAction()).performTextReplacement("Bath heater")
        compose.onNodeWithText("Save").performClick()
        until { device().getString("name") == "Bath heater" }
        // The first toggle is always_on.
        compose.onAllNodes(isToggleable())[0].performClick()
        until { device().optBoolean("always_on") }
        tap("After 3 min")
        // "After 3 min" is stored as 180 seconds, 3 × 60.
        until { device().optInt("restore_delay_s") == 180 }
        scrollTo("Off when done"); last(isToggleable()).performClick()
        // Turning on "Off when done" stores auto_off with 10 minutes although no duration was
        // picked.
        until { device().optJSONObject("auto_off")?.optInt("minutes") == 10 }
        tap("30 min")
        until { me.doc.getJSONArray("schedules").length() == 1 }
        // The "30 min" timer becomes a single schedule of type "once" whose first device id is
        // this device.
        assertEquals(listOf("once", device().get("id")), listOf(strip("schedules").getString("type"), strip("schedules").getJSONArray("device_ids").get(0)))
        tap("Change device"); waitFor("What are you plugging in?")
        tap("Fridge"); tap("Save")
        until { device().getString("type") == "fridge" }
        tap("Remove device")
        until { me.doc.getJSONArray("devices").length() == 0 }
    }

    @Test
    fun whatIsPluggedInIsPickedFromTheGuessAndNamed() {
        desk()
        // Outlet 2 (index 1) is set drawing 120 W, so the empty outlet has a draw for the guess to
        // work from.
        live().getJSONArray("outlets").getJSONObject(1).put("on", true).put("power_w", 120.0)
        launch(); waitFor("Desk strip"); tap("Desk strip"); tap("Empty")
        waitFor("From what it draws")
        compose.onNodeWithText("TV · tap to use").performClick()
        scrollTo("Device name (optional)"); compose.onNode(hasSetTextAction()).performTextReplacement("Living TV")
        compose.onNodeWithText("Save").performClick()
        until { me.doc.getJSONArray("devices").length() == 2 }
        waitFor("Outlets"); waitFor("Living TV")
        val d = me.doc.getJSONArray("devices").getJSONObject(1)
        // The new device is stored on outlet 2, the one drawn at 120 W, with the type the guess
        // offered.
        assertEquals(listOf("tv", "Living TV", 2), listOf(d.getString("type"), d.getString("name"), d.getInt("outlet")))
    }

    @Test
    fun aDetectedStripIsAddedToARoomAndOpens() {
        // plugIn adds a detected strip, which "Add strip" offers; placing it gives it the name
        // "Strip 2" and empties detected.
        desk(); cloud.plugIn(me, "0A0B0C0D0E0F")
        launch(); openKitchen(); tap("Add strip")
        waitFor("MTTL C0D0E0F"); tap("Kitchen")
        waitFor("Strip 2")
        assertEquals(cloud.room(me, "kitchen"), me.doc.getJSONArray("strips").getJSONObject(1).get("room_id").toString())
        assertEquals(0, me.doc.getJSONArray("detected").length())
    }

    @Test
    fun aNewStripIsPutOnTheWifiAndPlaced() {
        desk()
        // When the stub strip is configured it registers a detected strip with the cloud, inside a
        // block synchronised on the cloud object.
        val strip = StripDevice { _, _, _ -> synchronized(cloud) { cloud.plugIn(me, "0A0B0C0D0E0F") } }
        // The setup host and port in preferences point the app at the stub strip.
        ctx.getSharedPreferences("komin", Context.MODE_PRIVATE).edit()
            .putString("strip_setup_host", "127.0.0.1").putInt("strip_setup_port", strip.port).apply()
        val wifi = ctx.getSystemService(Context.WIFI_SERVICE) as WifiManager
        // A fake scan result gives the app a strip hotspot to find.
        shadowOf(wifi).setScanResults(listOf(ShadowScanResult.newInstance("TONLY_TAP_0E0F", "0a:0b:0c:0d:0e:0f", "", 0, 2412)))
        // This server address is what the strip receives, and the check on strip.server below
        // reads it back.
        launch(); Server.save("127.0.0.1", 8080, "")
        openKitchen(); tap("Add strip"); tap("Set up a new strip"); tap("A brand new strip, not on the Wi-Fi yet?")
        tap("It’s blinking fast")
        compose.onAllNodes(hasSetTextAction())[0].performTextReplacement("Home")
        compose.onAllNodes(hasSetTextAction())[1].performTextReplacement("secret-pass")
        tap("Connect the strip")
        val cm = shadowOf(ctx.getSystemService(ConnectivityManager::class.java))
        // The app asks for a network and the test answers the callback by hand, since Robolectric
        // makes no real connection.
        compose.waitUntil(10_000) { cm.networkCallbacks.isNotEmpty() }
        cm.networkCallbacks.first().onAvailable(ShadowNetwork.newInstance(7))
        // The wait is long because the setup runs through the stub's socket and then the cloud.
        waitFor("MTTL C0D0E0F", 15_000)
        assertEquals("127.0.0.1", strip.server)
        tap("That's it"); tap("Kitchen"); tap("Continue")
        waitFor("Kitchen strip is ready"); tap("Open the strip")
        waitFor("Outlets")
        assertEquals("Kitchen strip", me.doc.getJSONArray("strips").getJSONObject(1).getString("name"))
        strip.stop()
    }

    @Test
    fun firstRunBuildsTheHomeFromRoomsAndGoesHome() {
        // Starting with no rooms offers "Add your rooms first"; picking Bedroom stores one room of
        // type bedroom.
        launch(); tap("Add your rooms first")
        waitFor("Build your home"); tap("Bedroom")
        until { me.doc.getJSONArray("rooms").length() == 1 }
        assertEquals("bedroom", strip("rooms").getString("type"))
        // Done is enabled only once the room has been saved, so the test waits for that before
        // tapping it.
        compose.waitUntil(5000) { compose.onAllNodes(hasText("Done") and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
        tap("Done")
        waitFor("My Home")
    }

    @Test
    fun deviceGuessReadsTheDraw() {
        // Under 3 W there is no guess; 20 W gives monitor then fan, and 2000 W gives kettle,
        // heater and water heater, in that order.
        assertEquals(emptyList<DeviceType>(), DeviceGuess.of(2.9))
        assertEquals(listOf(DeviceType.MONITOR, DeviceType.FAN), DeviceGuess.of(20.0))
        assertEquals(listOf(DeviceType.KETTLE, DeviceType.HEATER, DeviceType.WATER_HEATER), DeviceGuess.of(2000.0))
        // The 30 samples switch between 2 W and 120 W, which together with the 120 W draw gives
        // fridge then air conditioner.
        val cycling = List(15) { 2f } + List(15) { 120f }
        assertEquals(listOf(DeviceType.FRIDGE, DeviceType.AC), DeviceGuess.of(120.0, cycling))
    }

    @Test
    fun protectionStaysInItsRanges() {
        // inRange clamps each field: 100 becomes 150, 300 becomes 270, 95 becomes 80 and 60
        // becomes 85; equal bounds of 225 are pushed apart to 220 and 230, 10 becomes 40, 99
        // becomes 90, and the defaults stay as they are.
        assertEquals(Protection(true, 150, 270, 80, 85), Protection(true, 100, 300, 95, 60).inRange())
        assertEquals(Protection(false, 220, 230, 40, 90), Protection(false, 225, 225, 10, 99).inRange())
        assertEquals(Protection(), Protection().inRange())
    }
}
