/*
 * Drives sign-up, sign-in, phone changes, sign-out, session loss and the server settings through
 * the Compose UI, against the cloud and hub stubs. launch, waitFor, compose, cloud and the test
 * account me come from CloudTest. Each test checks both what the screen shows and what the cloud
 * recorded: its call log, its issued tokens and its account fields. The last test calls
 * Discovery.parseReply directly without a screen.
 */
package life.komin.app

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import kotlinx.coroutines.runBlocking
import life.komin.stub.HubStub
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config

/**
 * The fixed screen size keeps the field order, and which rows need scrolling, the same on every
 * run.
 */
@Config(qualifiers = "w411dp-h891dp")
class AuthTest : CloudTest() {
    /** The [n]th text field on screen: sign-in has the login, the password, then the server. */
    private fun field(n: Int) = compose.onAllNodes(hasSetTextAction())[n]
    /**
     * A Power text somewhere else is not enough; the tab must exist as a selectable node.
     */
    private fun signedInHome() = waitFor("Power").also { compose.onNode(hasText("Power") and isSelectable()).assertExists() }

    private fun signIn(password: String) {
        field(0).performTextInput(me.login)
        field(1).performTextInput(password)
        compose.onNodeWithText("Sign in").performClick()
    }

    /** Settings, then the row named [row] (Settings' last group is below the fold). */
    private fun settings(row: String) {
        compose.onNode(hasText("Settings") and isSelectable()).performClick()
        compose.onNode(hasScrollAction()).performScrollToNode(hasText(row))
        compose.onNodeWithText(row).performClick()
    }

    @Test
    fun signUp() {
        launch(signedIn = false)
        compose.onNodeWithText("Create account").performClick()
        field(0).performTextInput("Nour")
        // The address is typed with spaces around it but later looked up without them, so sign-up
        // has to trim it.
        field(1).performTextInput(" nour@example.com ")
        field(2).performTextInput("pass-2")
        compose.onNodeWithText("Create account").assertIsNotEnabled()
        // Create account is disabled until the first two toggleable nodes are checked.
        repeat(2) { compose.onAllNodes(isToggleable())[it].performClick() }
        compose.onNodeWithText("Create account").performClick()
        signedInHome()
        val nour = cloud.account("nour@example.com")!!
        assertEquals("Nour", nour.name)
        // The token that the app stored maps to the new account on the cloud.
        assertEquals(nour, cloud.tokens[Cloud.token])
    }

    @Test
    fun signInOnAnotherAccountsPhoneAfterUseThisPhone() {
        // The account is marked as open on another phone, so sign-in shows the phone-change prompt
        // and the other phone's token must be revoked.
        me.deviceId = "other"
        me.deviceName = "Pixel 7"
        val old = cloud.newToken(me)
        launch(signedIn = false)
        signIn("secret-1")
        waitFor("Your account is open on Pixel 7")
        compose.onNodeWithText("Phone changes left this month: 3", substring = true).assertExists()
        compose.onNodeWithText("Use this phone").performClick()
        signedInHome()
        assertEquals(Cloud.deviceId, me.deviceId)
        // Switching uses up one change, going from 3 to 2.
        assertEquals(2, me.phoneChangesLeft)
        assertFalse(old in cloud.tokens)
    }

    @Test
    fun tooManyPhoneChangesIsRefused() {
        me.deviceId = "other"
        // With no changes left, the switch is refused and the account's device stays as it was.
        me.phoneChangesLeft = 0
        launch(signedIn = false)
        signIn("secret-1")
        waitFor("Use this phone")
        compose.onNodeWithText("Use this phone").performClick()
        waitFor("changed phones too many times")
        assertEquals("other", me.deviceId)
    }

    @Test
    fun aWrongPasswordShowsTheServersMessage() {
        launch(signedIn = false)
        field(0).performTextInput(me.login)
        compose.onNodeWithText("Sign in").assertIsNotEnabled()
        signIn("wrong")
        waitFor("wrong login")
        assertFalse(Cloud.signedIn)
        // Exactly one call is logged, so a failed login makes no retry or follow-up request.
        assertEquals(listOf("POST auth/login"), cloud.log)
    }

    @Test
    fun signOut() {
        launch()
        signedInHome()
        settings("Sign out")
        waitFor("Welcome back")
        // Logout is sent in the background, so the test waits up to 5 s for it before checking the
        // tokens.
        compose.waitUntil(5000) { "POST auth/logout" in cloud.log }
        assertTrue(cloud.tokens.isEmpty())
        assertFalse(Cloud.signedIn)
    }

    @Test
    fun a401OnAnyCallEndsTheSession() {
        launch()
        signedInHome()
        // With every token gone, the next call gets a 401; runCatching swallows the error so that
        // only the app's reaction is checked.
        cloud.tokens.clear()
        runBlocking { runCatching { CloudApi.get("me") } }
        waitFor("You were signed out because your account was opened on another phone.")
        waitFor("Welcome back")
    }

    @Test
    fun theServerAddressIsSaved() {
        launch()
        signedInHome()
        settings("Server")
        // A trailing slash is typed, and the saved base lacks it.
        field(0).performTextReplacement(cloud.url + "/")
        field(1).performTextReplacement("127.0.0.1")
        field(2).performTextReplacement("8085")
        field(3).performTextReplacement("hub-token")
        compose.onNodeWithText("Save").performClick()
        waitFor("Saved")
        assertEquals(cloud.url, ctx.getSharedPreferences("komin", 0).getString("cloud_base", null))
        assertEquals(listOf("127.0.0.1", 8085, "hub-token"), listOf(Server.host, Server.port, Server.token))
        compose.onNodeWithText("Test").performClick()
        waitFor("Connected to the server at ${cloud.url}")
        // Test confirms the connection with a GET of home as the last call.
        assertEquals("GET home", cloud.log.last())
    }

    @Test
    fun findAutomaticallyFillsInTheCloudThatTheHubNames() {
        val hub = HubStub(cloud = cloud.url).start()
        try {
            launch(signedIn = false)
            compose.onNode(hasScrollAction()).performScrollToNode(hasText("Find automatically"))
            // Both the saved base and the field are emptied, so the address can come only from
            // discovery.
            Cloud.saveBase("")
            field(2).performTextReplacement("")
            compose.onNodeWithText("Find automatically").performClick()
            waitFor(cloud.url)
            assertEquals(cloud.url, Cloud.base)
        } finally { hub.stop() }
    }

    @Test
    fun findingTheSavedServerAgainKeepsItsToken() {
        val hub = HubStub(cloud = cloud.url).start()
        try {
            launch()
            signedInHome()
            // The saved hub matches the one discovery finds, so its token has to survive being
            // found again.
            Server.save("127.0.0.1", hub.port, "hub-token")
            settings("Server")
            compose.onNodeWithText("Find automatically").performClick()
            waitFor("Connected to the server at ${cloud.url}")
            assertEquals(listOf("127.0.0.1", hub.port, "hub-token"), listOf(Server.host, Server.port, Server.token))
        } finally { hub.stop() }
    }

    @Test
    fun aBeaconReplyNamingNoHostPointsAtItsSender() {
        // The reply's cloud names localhost, so it is rewritten to the sender's address, keeping
        // port 8000; a reply whose komin field is 2 parses to null.
        val found = Discovery.parseReply("""{"komin":1,"web_port":8081,"cloud":"http://localhost:8000"}""", "192.0.2.7")!!
        assertEquals("http://192.0.2.7:8000", found.cloud)
        assertEquals(8081, found.port)
        assertNull(Discovery.parseReply("""{"komin":2}""", "192.0.2.7"))
    }
}
