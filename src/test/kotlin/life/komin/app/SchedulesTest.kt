package life.komin.app

import android.Manifest
import android.app.NotificationManager
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.content.BroadcastReceiver
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import com.google.android.gms.location.Geofence
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId
import life.komin.stub.doc
import life.komin.stub.LocationServicesStandIn
import life.komin.stub.homeAt
import life.komin.stub.plugged
import life.komin.stub.prayerTimes
import life.komin.stub.scene
import life.komin.stub.timer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowBroadcastPendingResult

@Config(qualifiers = "w400dp-h2400dp")
class SchedulesTest : CloudTest() {
    private val en = Str(false)
    private val l = S2(false)

    private fun settings() = me.doc.getJSONObject("settings")
    private fun schedules() = me.doc.getJSONArray("schedules")
    private fun outletOn(n: Int) = outlet(n).getBoolean("on")
    private fun waitUntil(check: () -> Boolean) = seen { until(check) }
    private fun see(text: String) = seen { waitFor(text) }
    private fun seen(wait: () -> Unit) = try { wait() } catch (e: Throwable) {
        throw AssertionError("${cloud.log} ${me.doc.optJSONObject("settings")}\n" + compose.onRoot().printToString(), e)
    }
    /**
     * Launches signed in and waits for Store.remote before any tab is chosen.
     */
    private fun start() { launch(); waitUntil { Store.remote != null } }
    private fun tab(label: String) = compose.onNode(hasText(label) and isSelectable()).performClick()
    /**
     * Only a clickable node with the text is tapped, which skips plain labels that share it.
     */
    private fun tap(text: String) = compose.onNode(hasText(text) and hasClickAction()).performClick()
    /**
     * The screen's single text field is the time entry.
     */
    private fun clock(text: String) = compose.onNode(hasSetTextAction()).performTextReplacement(text)

    @Test fun aDailyTimeOnChosenWeekdaysIsAddedAndABadTimeRefused() {
        val (_, fridge) = kitchen()
        start(); tab(en.navTimes)
        see(l.noTimes)
        see("Fridge")
        tap("Fridge")
        // 25:00 is not a valid time, so saving shows the bad-time message.
        clock("25:00")
        tap(l.saveTime)
        see(en.badTime)
        clock("06:45")
        // A new time starts on every day, as the later mask of 127 shows. Tapping both "S" chips
        // drops the weekend, leaving Mon–Fri, mask 31.
        compose.onAllNodesWithText("S")[0].performClick()
        compose.onAllNodesWithText("S")[1].performClick()
        see("Fridge switches on at 6:45 am, Mon–Fri.")
        tap(l.saveTime)
        see("6:45 am · Mon–Fri")
        val sc = schedules().getJSONObject(0)
        // The expected values are the stored time, day mask 31 (bits 0 to 4), on, and the fridge's
        // id.
        assertEquals(listOf("06:45", 31, true, "${fridge.get("id")}"), listOf(sc.get("time"), sc.get("days"), sc.get("on"), "${sc.getJSONArray("device_ids").get(0)}"))
    }

    @Test fun aTimeByAPrayerIsAddedSwitchedOffAndDeletedBesideATimer() {
        val (heater, _) = kitchen()
        cloud.homeAt(me, 30.04, 31.24)
        cloud.timer(me, heater, 30, false)
        start(); tab(en.navTimes)
        // Maghrib is worked out with the same prayer times for the home's latitude and longitude.
        val maghrib = prayerTimes(30.04, 31.24, LocalDate.now(), ZoneId.systemDefault()).getValue("maghrib")
        // Only the clock's digits, the part before the space, are matched.
        see(clock12(LocalTime.parse(maghrib), false).substringBefore(' '))
        see(l.timerLabel + " · ")
        tap("Fridge")
        tap(l.prayer("maghrib"))
        tap(l.offsetLabel(-15))
        tap(l.saveTime)
        see(l.anchorPhrase("maghrib", -15) + " · " + en.everyDay)
        // Index 1 is used because the timer comes first in the stub's schedules.
        val sc = schedules().getJSONObject(1)
        // Maghrib, 15 minutes before, every day: mask 127.
        assertEquals(listOf("maghrib", -15, 127), listOf(sc.get("sun"), sc.get("offset_min"), sc.get("days")))

        // The schedule's switch is the only toggleable node here.
        compose.onNode(isToggleable()).performClick()
        waitUntil { !sc.getBoolean("enabled") }
        tap("Fridge " + l.doWhat[0])
        // Removing the schedule leaves only the timer.
        tap(l.remove)
        waitUntil { schedules().length() == 1 }
    }

    @Test fun automationsForLeavingArrivingVacationPowerCutsAndHome() {
        val (heater, fridge) = kitchen()
        val evening = cloud.scene(me, "Evening", null, "moon", fridge to true)
        shadowOf(ctx as android.app.Application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        start(); tab(en.navSettings)
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(en.automations))
        tap(en.automations)
        see("Evening")
        // The first toggle turns on acting when leaving.
        compose.onAllNodes(isToggleable())[0].performClick() // when I leave
        waitUntil { settings().getBoolean("auto_away") }
        tap(en.arriveRestore)
        waitUntil { settings().getBoolean("arrive_restore") }
        see(en.arriveRestoreNote) // its refresh lands before the next choice's
        tap("Evening")
        // Choosing a scene for arriving clears restore, so both are checked together.
        waitUntil { "${settings().get("arrive_scene_id")}" == "${evening.get("id")}" && !settings().getBoolean("arrive_restore") }
        see(en.arriveSceneNote)
        compose.onAllNodes(isToggleable())[1].performClick() // vacation
        waitUntil { settings().getJSONObject("vacation").getBoolean("enabled") }
        tap("Heater")
        waitUntil { "${settings().getJSONObject("vacation").getJSONArray("device_ids").get(0)}" == "${heater.get("id")}" }
        tap(en.poOn)
        // The power-on choice lands on the strip in the stub.
        waitUntil { me.doc.getJSONArray("live").getJSONObject(0).getString("power_on") == "on" }
        tap(en.homeIsHere)
        see(en.noLocation)
        // With no location fix, no lat is saved and no geofence is armed.
        assertFalse(settings().has("lat") || Presence.armed(ctx))
    }

    @Test fun homeIsHereSavesThePhonesFixAndLeavingArmsTheGeofenceThereAtTheChosenRadius() {
        kitchen()
        shadowOf(ctx as android.app.Application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        shadowOf(ctx.getSystemService(LocationManager::class.java)).simulateLocation(Location(LocationManager.GPS_PROVIDER)
            .apply { latitude = 30.05; longitude = 31.23; time = System.currentTimeMillis() })
        start(); tab(en.navSettings)
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(en.automations))
        tap(en.automations)
        // The 500 m choice is made before leaving is armed, so the fence takes that radius.
        tap("500 m")
        tap(en.homeIsHere)
        see(en.homeSet)
        assertEquals(listOf(30.05, 31.23), listOf(settings().getDouble("lat"), settings().getDouble("lng")))
        compose.onAllNodes(isToggleable())[0].performClick() // when I leave
        waitUntil { Presence.armed(ctx) }
        val fence = LocationServicesStandIn.geofences.single()
        // Compared as floats to match the fence's float radius.
        assertEquals(listOf(30.05f, 31.23f, 500f), listOf(fence.latitude.toFloat(), fence.longitude.toFloat(), fence.radius))
    }

    @Test fun aGeofenceTransitionReportsPresenceAndNotifiesWhatRan() {
        val (heater, _) = kitchen()
        val lamp = cloud.plugged(me, mac, 3, "lamp", 60.0)
        cloud.scene(me, "Away", "away", "away", heater to false, lamp to false)
        // Settings are set straight in the stub and the cloud is set up without launching, so the
        // receiver reaches the stub with no activity running.
        settings().put("auto_away", true).put("arrive_restore", true)
        Cloud.init(ctx); Cloud.saveBase(cloud.url); Cloud.saveToken(cloud.newToken(me))
        val nm = shadowOf(ctx.getSystemService(NotificationManager::class.java))
        // Play services lists the crossed geofences as parcelled bytes; without that list fromIntent gives no event.
        val fence = Parcel.obtain().run { (Geofence.Builder().setRequestId("komin-home").setCircularRegion(30.0, 31.0, 300f)
            .setExpirationDuration(Geofence.NEVER_EXPIRE).setTransitionTypes(3).build() as Parcelable).writeToParcel(this, 0); marshall() }
        // Delivers one transition to the receiver, then polls for a notification with the given
        // text.
        fun cross(transition: Int, text: String) {
            // The receiver through its own onReceive, with the pending result the system would give it.
            val pending = ShadowBroadcastPendingResult::class.java.getDeclaredMethod("create", Int::class.java, String::class.java,
                Bundle::class.java, Boolean::class.java).apply { isAccessible = true }.invoke(null, 0, null, null, false)
            GeofenceReceiver().apply { setPendingResult(pending as BroadcastReceiver.PendingResult) }
                .onReceive(ctx, Intent().putExtra("com.google.android.location.intent.extra.transition", transition)
                    .putExtra("com.google.android.location.intent.extra.triggering_location", Location("fused"))
                    .putExtra("com.google.android.location.intent.extra.geofence_list", arrayListOf(fence)))
            // 100 checks at 50 ms each allow up to 5 seconds.
            repeat(100) { if (nm.allNotifications.any { it.extras.getString("android.text") == text }) return; Thread.sleep(50) }
            throw AssertionError("no notification: $text ${cloud.log} ${nm.allNotifications.map { it.extras }}")
        }
        // Leaving runs the Away scene, which turns outlets 1 and 3 off and sets presence to away.
        cross(Geofence.GEOFENCE_TRANSITION_EXIT, en.presenceRan("Away"))
        assertEquals("away", settings().getString("presence"))
        assertFalse(outletOn(1) || outletOn(3))
        // Arriving restores the outlets, and the last notification carries the came-home title.
        cross(Geofence.GEOFENCE_TRANSITION_ENTER, en.presenceRestored)
        assertEquals(en.cameHome, nm.allNotifications.last().extras.getString("android.title"))
        assertTrue(outletOn(3))
        assertFalse(outletOn(1)) // a heater is not switched back on
    }

    @Test fun clock12WeekdayMasksAndPrayerPhrases() {
        // Hour 0 shows as 12 am.
        assertEquals("12:05 am", clock12(LocalTime.of(0, 5), false))
        assertEquals("12:30 م", clock12(LocalTime.of(12, 30), true))
        // A timestamp carrying the system zone's offset for that moment comes back as 11:59 pm.
        assertEquals("11:59 pm", clock12("2026-06-21T23:59:00" + ZoneId.systemDefault().rules.getOffset(LocalDate.of(2026, 6, 21).atTime(23, 59)), false))
        // A one-digit hour isn't read as a time, and the expected output is the raw text from the
        // T on.
        assertEquals("T7:45", clock12("2026-06-21T7:45", false))
        // Bit 0 is Monday and bit 6 is Sunday: 0x7F is every day, 0b11111 is Mon–Fri, 0b1000001 is
        // Mon and Sun, and 0 is none.
        assertEquals(listOf(en.everyDay, "Mon–Fri", "Mon Sun", ""), listOf(0x7F, 0b11111, 0b1000001, 0).map { en.daysLabel(it) })
        assertEquals(listOf("15 min before Maghrib", "at Fajr", "20 min before Asr"),
            listOf(l.anchorPhrase("maghrib", -15), l.anchorPhrase("fajr", 0), l.anchorPhrase("asr", -20)))
    }
}
