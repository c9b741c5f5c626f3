package life.komin.app

import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import life.komin.stub.doc
import life.komin.stub.plugged
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config

/** A tall screen, so that the home's lists are all laid out. */
@Config(qualifiers = "w411dp-h2000dp")
class HomeTest : CloudTest() {
    /**
     * An outlet row is the toggleable node with that text, which leaves out room cards and plain
     * labels with the same words.
     */
    private fun row(text: String) = compose.onNode(hasText(text) and isToggleable())
    /**
     * Retries an assertion for up to 5 seconds and passes once it stops throwing.
     */
    private fun waitUntil(check: () -> Unit) = compose.waitUntil(5000) { runCatching(check).isSuccess }
    private fun count(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().size

    @Test
    fun homeShowsTheRoomsAndARunningDevicesWatts() {
        kitchen()
        launch()
        waitFor("1500 W")
        compose.onNode(hasText("Kitchen") and hasText("1 on")).assertExists()
        compose.onNode(hasText("Heater") and hasText("Kitchen") and hasText("1500 W")).assertExists()
    }

    @Test
    fun switchingAnOutletShowsItOnAndTheStandInHoldsIt() {
        kitchen()
        launch()
        waitFor("Fridge")
        // The row shows on straight after the click, before the stub has answered.
        row("Fridge").assertIsOff().performClick()
        row("Fridge").assertIsOn()
        waitUntil { assertTrue(outlet(2).getBoolean("on")) }
        waitFor("150 W")
        row("Fridge").assertIsOn()
    }

    @Test
    fun aRefusedSwitchShowsTheMessageAndRestoresTheRow() {
        kitchen()
        launch()
        waitFor("Outlet 3")
        // The strip is marked offline in the stub after the screen has loaded, so the app still
        // offers the switch but the cloud refuses it.
        me.doc.getJSONArray("live").getJSONObject(0).put("online", false)
        row("Outlet 3").performClick()
        waitFor("strip offline")
        // After the refusal the row goes back to off, and the stub's outlet stays off.
        row("Outlet 3").assertIsOff()
        assertFalse(outlet(3).getBoolean("on"))
    }

    @Test
    fun allOffSwitchesEveryOutletOffButAnAlwaysOnOne() {
        kitchen()
        cloud.plugged(me, mac, 3, "washer", 500.0)
        // Outlet 4 is marked always on, so All off must leave it alone while outlets 1 to 3 go
        // off.
        cloud.plugged(me, mac, 4, "router", 10.0).put("always_on", true)
        launch()
        waitFor("1500 W")
        compose.onNodeWithText("All off").performClick()
        // Outlet 1 going off signals that the request has landed; the other outlets are checked
        // after it.
        until { !outlet(1).getBoolean("on") }
        (1..3).forEach { assertFalse(outlet(it).getBoolean("on")) }
        assertTrue(outlet(4).getBoolean("on"))
    }

    @Test
    fun addAndRemoveARoom() {
        launch()
        waitFor("Add your rooms first")
        compose.onNodeWithText("Manage").performClick()
        compose.onNodeWithText("Office").performClick()
        // After adding, "Office" appears twice, once as the picker's choice and once as the new
        // room, and it drops back to one when the room is removed.
        waitUntil { assertEquals(2, count("Office")) }
        assertEquals("office", me.doc.getJSONArray("rooms").getJSONObject(0).getString("type"))
        compose.onNodeWithText("Remove").performClick()
        // The first Remove brings up a second one, and clicking that second one removes the room.
        compose.onAllNodesWithText("Remove")[1].performClick()
        waitUntil { assertEquals(1, count("Office")) }
        assertEquals(0, me.doc.getJSONArray("rooms").length())
    }

    @Test
    fun aThirteenthRoomIsRefused() {
        // Twelve rooms are written straight into the stub's document, which fills the limit before
        // the app loads.
        repeat(12) { me.doc.getJSONArray("rooms").put(JSONObject().put("id", 100 + it).put("type", "guest").put("name", "Guest $it")) }
        launch()
        waitFor("Guest 0")
        compose.onNodeWithText("Manage").performClick()
        compose.onNodeWithText("Office").performClick()
        waitFor("You can add up to 12 rooms.")
        assertEquals(12, me.doc.getJSONArray("rooms").length())
        // The refusal comes from the app itself, because no POST rooms request reaches the stub.
        assertFalse("POST rooms" in cloud.log)
    }

    @Test
    fun aRoomListsItsDevices() {
        kitchen()
        launch()
        waitFor("1 on")
        compose.onNode(hasText("Kitchen") and hasText("1 on")).performClick()
        waitFor("Room off")
        compose.onNodeWithText("Heater").assertExists()
        compose.onNodeWithText("Fridge").assertExists()
        compose.onNodeWithText("Outlet 4").assertExists()
    }

    @Test
    fun tabsResetToTheirRootAndBackPops() {
        launch()
        waitFor("Manage")
        compose.onNodeWithText("Manage").performClick()
        waitFor("Add room")
        compose.onNodeWithContentDescription("Back").performClick()
        waitFor("My Home")
        compose.onNodeWithText("Manage").performClick()
        // Leaving Manage for another tab and then coming back to Home lands on the home's root,
        // not on Manage.
        compose.onNode(hasText("Power") and isSelectable()).performClick()
        compose.onNode(hasText("Home") and isSelectable()).performClick()
        compose.onNodeWithText("My Home").assertExists()
        compose.onNodeWithText("Add room").assertDoesNotExist()
    }
}
