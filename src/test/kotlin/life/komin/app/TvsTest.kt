/*
 * Runs the smart TV list and TV screens on a Nav of their own, set as the activity's content after
 * launch, with each message the screens send shown above them through said. Tests seed TVs in the
 * stub with findTv, choose the account's plan before launch, and check listing, adding, the plan
 * refusal, each remote key, renaming and removing against the stub's tvs entries. The last test
 * calls Str.tvState directly.
 */
package life.komin.app

import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import life.komin.stub.doc
import life.komin.stub.findTv
import life.komin.stub.room
import life.komin.stub.setPlan
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class TvsTest : CloudTest() {
    /**
     * said is Compose state, so setting it from a screen callback recomposes the Txt and makes the
     * message findable.
     */
    private var said by mutableStateOf("")

    /** Nothing in the app opens Route.Tvs yet, so the screens run on a Nav of their own, with what they say above. */
    private fun openTvs(plan: String = "promax") {
        // The plan is set before launch so the screens load with it.
        cloud.setPlan(me, plan)
        launch().onActivity {
            it.setContent {
                KominSurface {
                    // remember keeps one Nav across recompositions; without it each recomposition
                    // would go back to Route.Tvs.
                    val nav = remember { Nav(Route.Tvs) }
                    Column {
                        Txt(said)
                        // A TvR route shows that single TV, and every other route shows the list.
                        when (val r = nav.current) {
                            is Route.TvR -> TvScreen(nav, r.id) { said = it }
                            else -> TvsScreen(nav) { said = it }
                        }
                    }
                }
            }
        }
    }

    private fun tap(text: String) {
        // onNode expects exactly one scrollable node on the screen.
        compose.onNode(hasScrollAction()).performScrollToNode(hasText(text))
        compose.onNodeWithText(text).performClick()
    }

    private fun openTv(name: String) {
        openTvs()
        waitFor(name)
        compose.onNodeWithText(name).performClick()
        waitFor("Power")
    }

    @Test
    fun listsTheTvsByRoomAndTheFoundOnes() {
        // room_id is stored as an int from the stub's string id, and paired makes the state read
        // "On".
        cloud.findTv(me, "Den TV").put("room_id", cloud.room(me, "kitchen").toInt()).put("paired", true)
        cloud.findTv(me, "[TV] Samsung Q60", "QE55Q60")
        openTvs()
        waitFor("Den TV")
        // The kitchen heading is the room name that is not clickable, unlike the room choices.
        compose.onNode(hasText("Kitchen") and !hasClickAction()).assertExists()
        compose.onNodeWithText("On").assertExists()
        compose.onNodeWithText("Samsung Q60").assertExists()
        // The found TV shows its model and address on one line.
        compose.onNodeWithText("QE55Q60 · 192.0.2.7").assertExists()
    }

    @Test
    fun addsAFoundTvToTheChosenRoom() {
        cloud.room(me, "living")
        val kitchen = cloud.room(me, "kitchen")
        val tv = cloud.findTv(me, "[TV] Samsung Q60")
        openTvs()
        waitFor("Samsung Q60")
        compose.onNodeWithText("Kitchen").performClick()
        compose.onNodeWithText("Add this TV").performClick()
        waitFor("TV added")
        // The TV takes the chosen room's id and a name without its bracketed prefix, and the found
        // list becomes empty.
        assertEquals(kitchen, tv.optString("room_id"))
        assertEquals("Samsung Q60", tv.getString("name"))
        waitFor("No TV found yet")
    }

    @Test
    fun aPlanWithoutTvsShowsThePlanMessage() {
        val tv = cloud.findTv(me, "Den TV")
        openTvs("pro")
        waitFor("Den TV")
        compose.onNodeWithText("Add this TV").performClick()
        waitFor("TV control is part of Pro Max.")
        // Store.planPrompt is reset because it stays set for any test that runs after this one.
        assertTrue(Store.planPrompt)
        Store.planPrompt = false
        // The refused add leaves the TV without a room.
        assertTrue(tv.isNull("room_id"))
    }

    @Test
    fun aTvShowsItsStateAndEachKeyReachesIt() {
        val tv = cloud.findTv(me, "Den TV").put("room_id", cloud.room(me, "living").toInt())
        openTv("Den TV")
        // An unpaired TV that is on shows the waiting state and the Allow hint.
        compose.onNodeWithText("On · waiting for Allow").assertExists()
        compose.onNodeWithText("Look at the TV and choose Allow", substring = true).assertExists()
        compose.onNodeWithText("Power").performClick()
        waitFor("Standby")
        val keys = tv.getJSONArray("keys")
        // The arrow, volume and channel buttons are found by content description, and the rest by
        // their text.
        val buttons = listOf("Vol Up", "Vol Down", "Ch Up", "Ch Down", "Up", "Down", "Left", "Right").map { hasContentDescription(it) } +
            listOf("Back", "Source", "Mute").map { hasText(it) }
        buttons.forEachIndexed { i, b ->
            compose.onNode(b).performScrollTo().performClick()
            // Power was the first key, so the key list holds i + 2 entries once the button at
            // index i has been sent.
            compose.waitUntil(5000) { compose.waitForIdle(); keys.length() == i + 2 }
        }
        assertEquals(
            listOf("power", "vol_up", "vol_down", "ch_up", "ch_down", "up", "down", "left", "right", "back", "source", "mute"),
            (0 until keys.length()).map { keys.getString(it) },
        )
        // The Power key moved the stub TV to standby.
        assertEquals("standby", tv.getString("power"))
    }

    @Test
    fun renamesAndMovesATv() {
        val tv = cloud.findTv(me, "Den TV").put("room_id", cloud.room(me, "living").toInt())
        val kitchen = cloud.room(me, "kitchen")
        openTv("Den TV")
        // The list is scrolled to the name field before the text is replaced.
        compose.onNode(hasScrollAction()).performScrollToNode(hasSetTextAction())
        compose.onNode(hasSetTextAction()).performTextReplacement("Kitchen TV")
        tap("Kitchen")
        tap("Save")
        waitFor("Saved")
        assertEquals("Kitchen TV", tv.getString("name"))
        assertEquals(kitchen, tv.optString("room_id"))
    }

    @Test
    fun removesATv() {
        cloud.findTv(me, "Den TV").put("room_id", cloud.room(me, "living").toInt())
        openTv("Den TV")
        tap("Remove TV")
        waitFor("Smart TVs")
        compose.onNodeWithText("Den TV").assertDoesNotExist()
        // Removing returns to the list, and the stub's tvs array is empty.
        assertEquals(0, me.doc.getJSONArray("tvs").length())
    }

    @Test
    fun offlineComesBeforePowerAndTheAllowHintOnlyWhileOn() {
        val s = Str(false)
        // tvState puts offline first, then an unpaired TV that is on as waiting for Allow, a
        // paired one as "On", and a null power as "Standby".
        val tv = TvItem("1", null, "", "", "", null, online = true, power = "on", paired = false, wol = false)
        assertEquals("Offline", s.tvState(tv.copy(online = false)))
        assertEquals("On · waiting for Allow", s.tvState(tv))
        assertEquals("On", s.tvState(tv.copy(paired = true)))
        assertEquals("Standby", s.tvState(tv.copy(power = null)))
    }
}
