/*
 * Checks scenes end to end: running one, refusing one that has no actions, and making, editing and
 * deleting one through the editor. Scenes are seeded into or read from the stub's "scenes" array,
 * and outlet states come from its live strip. Every wait goes through seen, so a timeout reports
 * the stub's request log, its settings and the UI tree.
 */
package life.komin.app

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import life.komin.stub.doc
import life.komin.stub.scene
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.annotation.Config

@Config(qualifiers = "w400dp-h2400dp")
class ScenesTest : CloudTest() {
    /**
     * English strings, so labels are matched in the app's own wording.
     */
    private val en = Str(false)

    private fun outletOn(n: Int) = outlet(n).getBoolean("on")
    private fun scenes() = me.doc.getJSONArray("scenes")
    private fun waitUntil(check: () -> Boolean) = seen { until(check) }
    private fun see(text: String) = seen { waitFor(text) }
    private fun seen(wait: () -> Unit) = try { wait() } catch (e: Throwable) {
        throw AssertionError("${cloud.log} ${me.doc.optJSONObject("settings")}\n" + compose.onRoot().printToString(), e)
    }

    /** Settings → Automations → Scenes, as a user goes. */
    private fun openScenes() {
        launch()
        // Navigation waits until Store.remote is loaded.
        waitUntil { Store.remote != null }
        compose.onNode(hasText(en.navSettings) and isSelectable()).performClick()
        // Automations sits further down the settings list and is scrolled into view first.
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(en.automations))
        compose.onNodeWithText(en.automations).performClick()
        compose.onNodeWithText(en.scenes).performClick()
        see(en.newScene)
    }

    @Test fun runningASceneSwitchesItsDevices() {
        val (heater, fridge) = kitchen()
        // Evening turns the heater off and the fridge on, the reverse of how kitchen() leaves
        // them.
        cloud.scene(me, "Evening", null, "moon", heater to false, fridge to true)
        openScenes()
        see("2 devices")
        compose.onNodeWithText("Run Evening now").performClick()
        see(en.sceneRan("Evening"))
        waitUntil { !outletOn(1) && outletOn(2) }
    }

    @Test fun anEmptySceneIsRefusedAndOpensItsEditor() {
        kitchen()
        // Guests has no actions, so running it is refused and its editor opens instead.
        cloud.scene(me, "Guests")
        openScenes()
        see("Run Guests now")
        compose.onNodeWithText("Run Guests now").performClick()
        see(en.sceneEmpty)
        see(en.editScene)
    }

    @Test fun aSceneIsMadeRenamedGivenAnIconAndDeleted() {
        val (heater, fridge) = kitchen()
        openScenes()
        compose.onNodeWithText(en.newScene).performClick()
        see("Heater")
        compose.onNode(hasSetTextAction()).performTextInput("Night")
        // The second radio button is the moon icon, which is saved as "moon".
        compose.onAllNodes(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.RadioButton))[1].performClick() // moon
        // Following the list order, the first "On" belongs to the heater's row and the second
        // "Off" to the fridge's.
        compose.onAllNodesWithText("On")[0].performClick()  // heater on
        compose.onAllNodesWithText("Off")[1].performClick() // fridge off
        compose.onNodeWithText(en.save).performClick()
        see(en.sceneSaved)
        waitUntil { scenes().length() == 1 }
        val made = scenes().getJSONObject(0)
        assertEquals("Night", made.getString("name"))
        assertEquals("moon", made.getString("icon"))
        // Ids are compared as strings, whatever JSON type the stub stored them as.
        assertEquals(listOf("${heater.get("id")}" to true, "${fridge.get("id")}" to false),
            made.getJSONArray("actions").let { a -> (0 until a.length()).map { "${a.getJSONObject(it).get("device_id")}" to a.getJSONObject(it).getBoolean("on") } })

        // A long press opens the scene's editor: rename it, leave the fridge alone.
        see("Night")
        compose.onAllNodesWithText("Night")[0].performTouchInput { longClick() }
        see(en.editScene)
        compose.onNode(hasSetTextAction()).performTextReplacement("Late night")
        // Setting the fridge to Leave drops its action, so only one action stays.
        compose.onAllNodesWithText("Leave")[1].performClick()
        compose.onNodeWithText(en.save).performClick()
        waitUntil { scenes().getJSONObject(0).getString("name") == "Late night" }
        assertEquals(1, scenes().getJSONObject(0).getJSONArray("actions").length())

        // Until the editor closes its field still holds the name, and a long press there would select text.
        waitUntil { compose.onAllNodesWithText(en.editScene).fetchSemanticsNodes().isEmpty() }
        see("Late night")
        // Once the editor has closed, the first match is the scene's tile.
        compose.onAllNodesWithText("Late night")[0].performTouchInput { longClick() }
        compose.onNodeWithText(en.deleteScene).performClick()
        waitUntil { scenes().length() == 0 }
    }
}
