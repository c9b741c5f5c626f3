package life.komin.app

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import kotlinx.coroutines.runBlocking
import life.komin.stub.addMember
import life.komin.stub.invites
import life.komin.stub.membership
import life.komin.stub.newInvite
import life.komin.stub.placed
import life.komin.stub.plugged
import life.komin.stub.setPlan
import life.komin.stub.signUp
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.robolectric.annotation.Config

/** A tall screen, so each list's items are all laid out. */
@Config(qualifiers = "w400dp-h2400dp")
class FamilyTest : CloudTest() {
    private val sami = cloud.signUp("Sami", "sami@example.com", "secret-2")
    private val omar = cloud.signUp("Omar", "omar@example.com", "secret-3")

    /** A device named [name] on a placed strip of [me]'s; its id. */
    private fun lamp(name: String = "Desk lamp"): Any {
        cloud.placed(me, "A1B2C3D4E5F6")
        // The plugged outlet's object is renamed in place and its id returned, so the invite and
        // member tests can compare device ids against it.
        return cloud.plugged(me, "A1B2C3D4E5F6", 1, "lamp", 40.0).put("name", name).get("id")
    }

    private fun openFamily() {
        launch()
        compose.onNodeWithText("Family").performClick()
        waitFor("People at home")
        // The family has loaded once its loading card is gone.
        until { compose.onAllNodes(hasText(S2(false).loading)).fetchSemanticsNodes().isEmpty() }
    }

    private fun click(text: String) = compose.onNodeWithText(text).performClick()

    @Test
    fun ownerSeesTheMembersWithRoleAndNoteAndThemselvesMarked() {
        cloud.setPlan(me, "pro")
        cloud.addMember(me, sami, "full")
        openFamily()
        waitFor("Sami")
        // A member's row holds the name, email and role label together, so one node must match all
        // three.
        compose.onNode(hasText("Sami") and hasText("sami@example.com") and hasText("Full")).assertExists()
        compose.onNode(hasText("Mona") and hasText("You") and hasText("Owner")).assertExists()
    }

    @Test
    fun inviteAsAKidWithDevicesGivesACodeThatExpires() {
        cloud.setPlan(me, "pro")
        val lamp = lamp()
        openFamily()
        click("Invite someone with a code or link")
        click("Desk lamp")
        click("Make the code")
        waitFor("It works for 48 hours")
        // Exactly one invite must exist after one press of Make the code; single fails on none or
        // on several.
        val invite = me.invites().single()
        compose.onNodeWithText(invite.getString("code")).assertExists()
        assertEquals("kid", invite.getString("role"))
        // Comparing the JSON text checks both the single id and its type, number or string, as the
        // stub stored it.
        assertEquals(JSONArray(listOf(lamp)).toString(), invite.getJSONArray("device_ids").toString())
        // The family reloads after the invite; the test ends once it has.
        compose.waitUntil(5000) { cloud.log.count { it == "GET family" } == 2 }
        compose.waitForIdle()
    }

    @Test
    fun joinWithACodeMovesIntoTheInvitersHomeAndAWrongCodeSaysWhy() {
        val code = omar.newInvite("full").getString("code")
        launch()
        click("Settings")
        // A code the stub doesn't know must show the server's reason before the real code is typed
        // into the same field.
        compose.onNode(hasSetTextAction()).performTextInput("ZZZZ-ZZZZ")
        click("Join")
        waitFor("code not found or expired")
        compose.onNode(hasSetTextAction()).performTextClearance()
        compose.onNode(hasSetTextAction()).performTextInput(code)
        click("Join")
        waitFor("You joined the home (Full)")
        // assertSame works on the stub's own account objects, so the membership must point at the
        // inviting owner and both accounts must share one home object.
        assertSame(omar, me.membership()!!.owner)
        assertSame(omar.home, me.home)
    }

    @Test
    fun ownerChangesARoleAndAKidsDevicesAndRemovesTheMember() {
        cloud.setPlan(me, "pro")
        val lamp = lamp()
        cloud.addMember(me, sami, "full")
        openFamily()
        click("Sami")
        waitFor("Sami's access")
        click("Child")
        waitFor("Desk lamp")
        assertEquals("kid", sami.membership()!!.role)
        click("Desk lamp")
        // Picking the lamp saves in the background, so the test waits until the stub holds one
        // device id.
        compose.waitUntil(5000) { sami.membership()!!.deviceIds.length() == 1 }
        assertEquals(lamp, sami.membership()!!.deviceIds.get(0))
        click("Remove from the home")
        compose.waitUntil(5000) { compose.onAllNodes(hasText("Sami")).fetchSemanticsNodes().isEmpty() }
        assertNull(sami.membership())
    }

    @Test
    fun memberLeavesTheHome() {
        cloud.addMember(omar, me, "view")
        launch()
        click("Family")
        waitFor("You're in Omar's home (View only)")
        click("Leave this home")
        waitFor("People at home come with")
        assertNull(me.membership())
        // Leaving gives the account a home of its own, a different object from the former owner's.
        assertNotSame(omar.home, me.home)
    }

    @Test
    fun aPlanErrorOpensThePlans() {
        cloud.setPlan(me, "pro")
        openFamily()
        click("Invite someone with a code or link")
        // The plan is dropped after the invite sheet has opened, so the sheet's request is refused
        // by the stub and the app must open the plans.
        cloud.setPlan(me, null)
        click("Make the code")
        waitFor(Str(false).plans)
        assertEquals(0, me.invites().size)
    }

    @Test
    fun deviceIdsThatAreNumbersGoAsNumbersAndTheRestAsStrings() {
        cloud.addMember(me, sami, "kid")
        launch()
        // launch has set the base and the token, so calling Api2 directly checks only how device
        // ids are encoded in the request.
        runBlocking { Api2.setMember(sami.id.toString(), deviceIds = listOf("42", "abc")) }
        // "42" goes out as the number 42, while "abc" stays a string.
        assertEquals(42, sami.membership()!!.deviceIds.get(0))
        assertEquals("abc", sami.membership()!!.deviceIds.get(1))
    }
}
