/*
 * Drives the voice command screen through Compose test calls and Robolectric's speech and
 * text-to-speech shadows, against the test server's home document. Each test first seeds strips
 * and outlets with placed and plugged, launches the app and waits for the summed watts. It then
 * opens the voice screen and sends one command at a time, either typed or handed to the shadow
 * recognizer. Each command is checked three ways: the answer on screen, the last spoken utterance,
 * and the outlet state in the server's document. open must come after launch, because it taps the
 * home screen's "Voice command" button before finishing the speech engine's init.
 */
package life.komin.app

import android.Manifest
import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.content.pm.ServiceInfo
import android.os.Bundle
import android.speech.RecognitionService
import android.speech.SpeechRecognizer
import android.speech.tts.TextToSpeech
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import java.util.Locale
import life.komin.stub.doc
import life.komin.stub.objects
import life.komin.stub.placed
import life.komin.stub.plugged
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowSpeechRecognizer
import org.robolectric.shadows.ShadowTextToSpeech

/**
 * Every test here runs at this 411dp by 2000dp screen size.
 */
@Config(qualifiers = "w411dp-h2000dp")
class VoiceTest : CloudTest() {
    /**
     * The two MACs differ only in their first character, so outlet tells the strips apart by the
     * full string.
     */
    private val bed = "A1B2C3D4E5F6"
    private val kitchen = "B1B2C3D4E5F6"

    /** A bedroom strip with a heater and a TV running, and a kitchen strip with a kettle, off. */
    private fun home() {
        // Only outlets that are on count toward the home's total: heater 1500 W plus TV 120 W
        // gives the "1620 W" the tests wait for, and the kettle is off.
        cloud.placed(me, bed, "bedroom")
        cloud.plugged(me, bed, 1, "heater", 1500.0)
        cloud.plugged(me, bed, 2, "tv", 120.0)
        cloud.placed(me, kitchen, "kitchen")
        cloud.plugged(me, kitchen, 1, "kettle", 2000.0, on = false)
    }

    /**
     * Finds the first live strip whose mac matches, then takes outlet n from its outlets array; n
     * starts at 1, as in plugged, so index n - 1 is read, and an unknown mac throws.
     */
    private fun outlet(mac: String, n: Int): JSONObject =
        me.doc.getJSONArray("live").objects().first { it.getString("mac") == mac }.getJSONArray("outlets").getJSONObject(n - 1)

    /** Home, then the voice screen, with an English voice ready to speak. */
    private fun open() {
        // Marks US English as available in the shadow engine so the app's language check passes.
        ShadowTextToSpeech.addLanguageAvailability(Locale.US)
        compose.onNodeWithText("Voice command").performClick()
        waitFor("Tap and speak")
        // The test finishes the engine's init itself by calling the listener the app registered,
        // with SUCCESS.
        Shadow.extract<ShadowTextToSpeech>(ShadowTextToSpeech.getLastTextToSpeechInstance()).onInitListener.onInit(TextToSpeech.SUCCESS)
    }

    private fun type(command: String) {
        // Requires exactly one editable text node on screen, or onNode throws.
        compose.onNode(hasSetTextAction()).performTextInput(command)
        compose.onNodeWithText("Send").performClick()
    }

    /** The answer is on screen and was the last thing spoken. */
    private fun answered(text: String) {
        // Checks the answer both as shown text and as the last utterance, in the form
        // Speaker.spoken derives from it with false.
        waitFor(text)
        until { Shadow.extract<ShadowTextToSpeech>(ShadowTextToSpeech.getLastTextToSpeechInstance()).lastSpokenText == Speaker.spoken(text, false) }
    }

    /**
     * Waits until no device of Store.home is pending, so that the next command or Undo never
     * starts while a switch is still in flight.
     */
    private fun settled() = until { Store.home.devices.none { Store.isPending(it) } }

    /**
     * Registers a service for the RecognitionService intent, so the package manager reports that a
     * recognizer exists.
     */
    private fun withRecognizer() = shadowOf(ctx.packageManager).addResolveInfoForIntent(Intent(RecognitionService.SERVICE_INTERFACE),
        ResolveInfo().apply { serviceInfo = ServiceInfo().apply { packageName = "speech.app"; name = "speech.app.Service" } })

    @Test
    fun aTypedCommandSwitchesAnswersSpeaksAndUndoes() {
        home()
        launch()
        waitFor("1620 W")
        open()
        type("turn off the heater")
        answered("Heater turned off")
        // The switch must reach the server's document, not only change the answer.
        until { !outlet(bed, 1).getBoolean("on") }
        settled()
        // Undo reverses the last command: the heater is switched back on and the reverse is
        // spoken.
        compose.onNodeWithText("Undo").performClick()
        answered("Heater turned on")
        until { outlet(bed, 1).getBoolean("on") }
    }

    @Test
    fun arabicRoomsAllOffTimersQuestionsAndUsage() {
        home()
        // Devices are in the order they were plugged, so index 1 is the TV.
        me.doc.getJSONArray("devices").getJSONObject(1).put("always_on", true) // the TV
        // The usage answer at the end expects 2.5 kWh, which is the 3.5 set after launch minus
        // this 1.0 set before it.
        outlet(bed, 1).put("energy_kwh", 1.0)
        launch()
        waitFor("1620 W")
        outlet(bed, 1).put("energy_kwh", 3.5)
        open()
        // An Arabic command must get the same English answer as its English form.
        type("اطفي الدفاية")
        answered("Heater turned off")
        until { !outlet(bed, 1).getBoolean("on") }
        settled()
        type("turn on the bedroom")
        // Turning on a room answers with the names of its devices.
        answered("Heater, TV turned on")
        until { outlet(bed, 1).getBoolean("on") }
        settled()
        type("is the heater off")
        // A question reports the heater's actual state and switches nothing.
        answered("Heater is on")
        type("turn off everything")
        // The answer names the heater and the kettle but not the always-on TV, and the next lines
        // check the TV stayed on.
        answered("Heater, Kettle turned off")
        until { !outlet(bed, 1).getBoolean("on") }
        settled()
        assertTrue(outlet(bed, 2).getBoolean("on"))
        type("turn on the kettle in 5 minutes")
        // A delayed command creates a schedule instead of switching now.
        answered("Kettle will turn on in 5 min")
        val timer = me.doc.getJSONArray("schedules").getJSONObject(0)
        assertTrue(timer.getBoolean("on"))
        // Device index 2 is the kettle, the third one plugged.
        assertEquals(me.doc.getJSONArray("devices").getJSONObject(2).get("id"), timer.getJSONArray("device_ids").get(0))
        type("how much today")
        answered("Today so far: 2.5 kWh")
    }

    @Test
    fun aSpokenCommandTakesTheFirstGuessThatParses() {
        home()
        shadowOf(ctx as Application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        withRecognizer()
        launch()
        waitFor("1620 W")
        open()
        compose.onNodeWithText("Tap and speak").performClick()
        waitFor("Listening…")
        // The first guess is nonsense, so the command used must be the second guess, the first one
        // that parses.
        val heard = Bundle().apply { putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf("purple elephant", "turn off the TV")) }
        Shadow.extract<ShadowSpeechRecognizer>(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(heard)
        answered("TV turned off")
        waitFor("Heard: turn off the TV")
        until { !outlet(bed, 2).getBoolean("on") }
    }

    @Test
    fun withoutARecognizerOrTheMicrophoneItSaysSo() {
        // No home is seeded here, so the test waits for the button label instead of a watt total.
        val app = launch()
        waitFor("Voice command")
        open()
        compose.onNodeWithText("Tap and speak").performClick()
        // No recognizer service is registered yet, so tapping the button only shows this message.
        waitFor("Speech recognition is not available on this phone.")
        compose.onNodeWithContentDescription("Back").performClick()
        withRecognizer()
        open()
        compose.onNodeWithText("Tap and speak").performClick()
        // Lets the tap's permission request happen before the activity's last requested permission
        // is read.
        compose.waitForIdle()
        app.onActivity { a ->
            val asked = shadowOf(a).lastRequestedPermission
            assertEquals(listOf(Manifest.permission.RECORD_AUDIO), asked.requestedPermissions.toList())
            // Feeds the activity a denial, as the system would after the user refuses.
            a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        }
        waitFor("Microphone permission is needed for voice commands.")
    }

    @Test
    fun anAmbiguousCommandAsksWhichOneAndAnUnknownOneIsNotUnderstood() {
        cloud.placed(me, bed, "bedroom")
        cloud.plugged(me, bed, 1, "heater", 1500.0)
        cloud.placed(me, kitchen, "kitchen")
        cloud.plugged(me, kitchen, 1, "heater", 1500.0)
        launch()
        // Two 1500 W heaters that are both on total 3000 W.
        waitFor("3000 W")
        open()
        type("turn off the heater")
        answered("Which one?")
        // The options are labelled by device and room; picking the kitchen one switches only that
        // heater.
        compose.onNodeWithText("Heater · Kitchen").performClick()
        answered("Heater turned off")
        until { !outlet(kitchen, 1).getBoolean("on") }
        assertTrue(outlet(bed, 1).getBoolean("on"))
        type("turn on the heater in 10 minutes")
        answered("Which one?")
        compose.onNodeWithText("Heater · Kitchen").performClick()
        answered("Heater will turn on in 10 min")
        // Device index 1 is the kitchen heater, so the schedule targets the option that was
        // picked.
        assertEquals(me.doc.getJSONArray("devices").getJSONObject(1).get("id"), me.doc.getJSONArray("schedules").getJSONObject(0).getJSONArray("device_ids").get(0))
        // Scheduling for later leaves the kitchen heater off for now.
        assertFalse(outlet(kitchen, 1).getBoolean("on"))
        type("sing me a song")
        answered("Sorry, I didn't get that. Try naming the device and the room.")
    }
}
