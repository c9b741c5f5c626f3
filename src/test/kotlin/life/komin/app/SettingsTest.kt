/*
 * Drives the settings screens through the Compose test rule against the stub cloud that CloudTest
 * provides. Each test launches the app, opens the Settings tab, acts on the screen and then checks
 * two things: the text shown, and the stub's recorded state (me's fields, cloud.log,
 * cloud.accounts, me.doc). The helpers find edit fields and switches by their index in on-screen
 * order, so adding a field or toggle above another changes which one a test hits. Notification
 * checks read Robolectric's shadow NotificationManager.
 */
package life.komin.app

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.google.firebase.messaging.RemoteMessage
import java.time.LocalDate
import java.time.ZoneId
import kotlinx.coroutines.runBlocking
import life.komin.stub.HubStub
import life.komin.stub.doc
import life.komin.stub.linkWatch
import life.komin.stub.raiseAlert
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** A tall screen, so that each settings row is laid out without scrolling. */
@Config(qualifiers = "w400dp-h2400dp")
class SettingsTest : CloudTest() {
    /**
     * Every label is looked up through this Str(false) text set rather than written out, so the
     * tests follow the app's strings.
     */
    private val en = Str(false)

    /**
     * Matching the text and also requiring a selectable node picks the navigation bar item, not
     * another node that carries the same words.
     */
    private fun settings() = compose.onNode(hasText(en.navSettings) and isSelectable()).performClick()

    private fun tap(text: String) = compose.onNodeWithText(text).performClick()

    /**
     * field indexes every node that accepts text, in on-screen order, and performTextInput adds to
     * whatever the field already holds.
     */
    private fun type(field: Int, text: String) = compose.onAllNodes(hasSetTextAction())[field].performTextInput(text)

    /**
     * Lists the title extra of every notification posted so far; a notification without a title
     * adds null to the list.
     */
    private fun titles() = shadowOf(ctx.getSystemService(NotificationManager::class.java)).allNotifications
        .map { it.extras.getString("android.title") }

    /**
     * This is the left edge in root coordinates, used to compare the horizontal order of two
     * labels and so tell the layout direction.
     */
    private fun left(text: String) = compose.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.left

    /**
     * English sits left of Arabic before the switch and right of it after, which shows the whole
     * row mirrored rather than just retranslated.
     */
    @Test fun languageArabicTurnsTheAppRightToLeftAndSystemFollowsThePhone() {
        launch(); settings()
        assertTrue(left(en.speechEnglish) < left(en.speechArabic))
        compose.onNodeWithText(en.speechArabic).performClick()
        // Once Arabic is chosen the screen shows the Str(true) text set, so the wait uses that
        // set's label.
        waitFor(Str(true).gAccount)
        // The choice is stored in the "komin" preferences under "lang".
        assertEquals("ar", ctx.getSharedPreferences("komin", Context.MODE_PRIVATE).getString("lang", null))
        assertTrue(left(en.speechEnglish) > left(en.speechArabic))
        // The System option is still labelled in the Str(true) set at this point; getting the
        // English label back shows the app follows the device language again.
        compose.onNodeWithText(Str(true).langSystem).performClick()
        waitFor(en.gAccount)
    }

    @Test fun pushSwitchesReachTheServerAndTheTestPushAnswers() {
        // The switches are located by index, so the test waits for the account to load and the
        // switches to reflect the server.
        launch(); settings(); waitFor("Mona")   // the account has loaded
        // The first switch turns push off on the server, and the screen confirms it with pushOff.
        compose.onAllNodes(isToggleable())[0].performClick()
        waitFor(en.pushOff)
        compose.onAllNodes(isToggleable())[1].performClick()
        // The second switch clears the account's notifyOutage; until polls the stub until the
        // request has landed.
        until { !me.notifyOutage }
        assertFalse(me.pushEnabled)
        // The test push has three server answers, each with its own message: no token stored gives
        // pushNoToken, a token gives testSent and records "test", and cloud.pushConfigured false
        // gives pushNotConfigured.
        tap(en.sendTest); waitFor(en.pushNoToken)
        me.pushToken = "phone-1"
        tap(en.sendTest); waitFor(en.testSent)
        assertEquals(listOf("test"), me.pushes)
        cloud.pushConfigured = false
        tap(en.sendTest); waitFor(en.pushNotConfigured)
    }

    @Test fun aSavedSessionShowsTheAccountsPushSettings() {
        // Both flags are set false before launch, so whatever the screen shows can only have come
        // from the GET me call logged below.
        me.pushEnabled = false; me.notifyOutage = false
        launch(); settings()
        waitFor(en.pushOff)
        compose.onAllNodes(isToggleable())[1].assertIsOff()
        assertTrue("GET me" in cloud.log)
    }

    @Test fun changePasswordShowsTheServersRefusalAndKeepsShortOnesBack() {
        launch(); settings(); tap(en.changePassword)
        // Field 0 is the current password and field 1 the new one; the stub refuses the wrong
        // current password, and its text is shown as is.
        type(0, "not-it"); type(1, "newpass-1")
        compose.onNodeWithText(en.save).performClick()
        waitFor("wrong password")
        // The field is cleared first because the typed text would otherwise be added to
        // "newpass-1".
        compose.onAllNodes(hasSetTextAction())[1].performTextClearance()
        type(1, "abc")
        // A three-letter new password leaves Save disabled, so nothing is sent, and the stub still
        // holds "secret-1".
        compose.onNodeWithText(en.save).assertIsNotEnabled()
        assertEquals("secret-1", me.password)
    }

    @Test fun downloadSharesTheExportFileAndDeleteSignsOut() {
        val scenario = launch(); settings(); tap(en.downloadData)
        var sent: Intent? = null
        // nextStartedActivity hands back each started intent only once, so the loop keeps polling
        // until the share intent shows up and then stops with it held in sent.
        compose.waitUntil(5000) { scenario.onActivity { sent = shadowOf(it).nextStartedActivity }; sent != null }
        @Suppress("DEPRECATION")
        val uri = (sent!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT))!!.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // The exported file is read back through the content resolver and must contain the
        // account's login.
        assertTrue(ctx.contentResolver.openInputStream(uri)!!.reader().readText().contains(me.login))
        tap(en.deleteAccount)
        type(1, "secret-1") // after the join-a-home code
        tap(en.deleteForGood)
        // Deleting shows accountDeleted and then the sign-in screen, and the stub no longer holds
        // the account.
        waitFor(en.accountDeleted); waitFor(en.signIn)
        assertFalse(me in cloud.accounts)
    }

    @Test fun alertsListMarkReadAndNotifyFromAPollAPushAndANewToken() {
        cloud.raiseAlert(me, "hub_offline")
        launch(); settings(); tap(en.alerts)
        // The body text is built from the first alert in Store.remote, the same alert the stub
        // raised.
        waitFor(en.alertTitle("hub_offline")); waitFor(en.alertBody(Store.remote!!.alerts[0]))
        // Opening the alert list marks the alert read on the server.
        until { me.doc.getJSONArray("alerts").getJSONObject(0).getBoolean("read") }
        val fresh = cloud.raiseAlert(me, "over_temp", outlet = 2)
        // A refresh that finds the new alert posts a local notification titled with alertTitle.
        runBlocking { Store.refresh() }
        assertTrue(en.alertTitle("over_temp") in titles())
        // setupService builds the messaging service, and a message carrying a notification title,
        // a body and an alert_id makes it post a notification with that title.
        val service = Robolectric.setupService(KominMessagingService::class.java)
        service.onMessageReceived(RemoteMessage(Bundle().apply {
            putString("gcm.n.e", "1"); putString("gcm.n.title", "From the cloud"); putString("gcm.n.body", "Pushed")
            putString("alert_id", fresh.getString("id"))
        }))
        assertTrue("From the cloud" in titles())
        // A new messaging token is sent to the server and stored as the account's pushToken.
        service.onNewToken("phone-2")
        until { me.pushToken == "phone-2" }
    }

    @Test fun watchShowsACodeListsWatchesAndRemovesOne() {
        cloud.linkWatch(me, "Pixel Watch")
        cloud.linkWatch(me, "Galaxy Watch", LocalDate.of(2026, 12, 10).atTime(8, 15).atZone(ZoneId.systemDefault()).toOffsetDateTime().toString())
        launch(); settings(); tap(en.watch)
        // The watch without a last use shows neverUsed; the other shows its time through lastUsed,
        // on a 12-hour clock with a lower-case am.
        waitFor("Pixel Watch"); waitFor(en.neverUsed); waitFor(en.lastUsed("2026-12-10 8:15 am"))
        compose.onNodeWithText(en.showCode).performClick()
        waitFor(en.codeValid)
        // Showing the code asks the server for it with POST me/watch-code.
        assertTrue("POST me/watch-code" in cloud.log)
        compose.onAllNodesWithContentDescription(en.remove)[0].performClick()
        // Removing the first listed watch leaves one watch in the stub and takes the first watch's
        // name off the screen.
        until { me.watches.size == 1 && compose.onAllNodes(hasText("Pixel Watch")).fetchSemanticsNodes().isEmpty() }
    }

    @Test fun hubIsFoundLinkedShownOnlineAndUnlinked() {
        launch(); settings(); tap(en.homeHub)
        compose.onNodeWithText(en.linkHub).performClick()
        // No hub is running yet, so linking reports hubNotFound; the longer timeout leaves room
        // for the search.
        waitFor(en.hubNotFound, 10000)
        val hub = HubStub().start()
        try {
            compose.onNodeWithText(en.linkHub).performClick()
            // With HubStub running, linking pairs exactly once and the app's Server.port takes the
            // stub hub's port.
            waitFor(en.hubLinked, 10000)
            waitFor(S2(false).connected)
            assertEquals(1, hub.paired.size)
            assertEquals(hub.port, Server.port)
        } finally { hub.stop() }
        settings(); tap(en.unlinkHub)
        waitFor(en.unlinked)
        // Unlinking empties the account's hubs array on the stub.
        assertEquals(0, me.doc.getJSONArray("hubs").length())
    }
}
