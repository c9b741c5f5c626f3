/*
 * Exercises the home-screen widget providers and the quick-settings tile the way Android drives
 * them, through Robolectric's AppWidgetManager shadow, against the test server. signIn stores the
 * server address and a token in Cloud. place then binds a widget id to a provider and broadcasts
 * an update. configure runs the configuration activity to pick a row. repainted runs the main
 * looper until the view the shadow inflated from the widget's latest RemoteViews shows what is
 * expected. Taps are performClick calls on those views, and their effect is checked in the
 * server's document.
 */
package life.komin.app

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.util.Xml
import android.service.quicksettings.Tile
import android.view.View
import android.widget.TextView
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import life.komin.stub.doc
import life.komin.stub.meter
import life.komin.stub.placed
import life.komin.stub.scene
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.xmlpull.v1.XmlPullParser

/** The home-screen widgets and the quick-settings tile, as Android drives them, against the stand-in. */
class WidgetsTest : CloudTest() {
    /**
     * The expected texts come from Str(false), not from literals, so they follow its wording.
     */
    private val s = Str(false)
    private val mgr get() = AppWidgetManager.getInstance(ctx)

    private fun signIn(token: Boolean = true) {
        // Cloud must be initialised before the address and token are saved into it.
        Cloud.init(ctx)
        Cloud.saveBase(cloud.url)
        // newToken registers the token with the server, so the widgets' requests pass its token
        // check.
        if (token) Cloud.saveToken(cloud.newToken(me))
    }

    /** A widget of [cls] placed by the launcher as [id], then updated as Android does, once painted. */
    private fun place(cls: Class<out AppWidgetProvider>, id: Int): Int {
        // Binding the id to the provider's component lets the manager map later updates and views
        // for that id to cls.
        shadowOf(mgr).addBoundWidget(id, AppWidgetProviderInfo().apply { provider = ComponentName(ctx, cls) })
        // The explicit class routes the update to that provider with just this id, as the system's
        // update broadcast would; calling place again with the same id forces a fresh update.
        ctx.sendBroadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(ctx, cls)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(id)))
        // The update's repaint runs in the background: it must land before a configuration screen paints.
        repainted { shadowOf(mgr).getViewFor(id)!! }
        return id
    }

    /** Picks [row] in the launcher's configuration screen for widget [id]. */
    private fun configure(id: Int, row: String) {
        // setup runs the activity through create, start and resume, with the widget id as the
        // launcher passes it.
        val screen = Robolectric.buildActivity(WidgetConfigActivity::class.java,
            Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup()
        // Polls for up to 5000 ms; assertExists throws until the row is composed, and runCatching
        // turns that into false.
        compose.waitUntil(5000) { runCatching { compose.onNodeWithText(row).assertExists() }.isSuccess }
        compose.onNodeWithText(row).performClick()
        // Picking a row must close the configuration screen.
        assertTrue(screen.get().isFinishing)
        // Ends the activity's lifecycle so it does not stay alive while later steps run.
        screen.pause().stop().destroy()
    }

    /**
     * getViewFor gives the view inflated from the last RemoteViews applied to id; !! fails if the
     * view has no such child.
     */
    private fun view(id: Int, v: Int): View = shadowOf(mgr).getViewFor(id).findViewById<View>(v)!!
    private fun text(id: Int, v: Int) = (view(id, v) as TextView).text.toString()

    /** A repaint still running when a test ends would draw after Robolectric has torn the app down. */
    @After fun letRepaintsFinish() = Thread.sleep(1500)

    /** Waits, running the main thread, until [check] passes. */
    private fun repainted(check: () -> Unit) {
        // At most 300 tries with 50 ms sleeps, so about 15 seconds, each first draining the main
        // looper's queued work.
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idle()
            if (runCatching(check).isSuccess) return
            Thread.sleep(50)
        }
        // One last unguarded run, so a timeout fails with check's own assertion error.
        check()
    }

    @Test
    fun homeWidgetShowsFourTilesSwitchesOneAndSaysSignInWhenSignedOut() {
        kitchen()
        signIn()
        val id = place(HomeWidget::class.java, 1)
        repainted { assertEquals("Fridge", text(id, R.id.w_t2_name)) }
        assertEquals("Heater", text(id, R.id.w_t1_name))
        // Only the heater is on, so the total is its 1,500 W.
        assertEquals("1,500 W now", text(id, R.id.widget_watts))
        // There are two devices, so the third tile is hidden.
        assertEquals(View.INVISIBLE, view(id, R.id.w_t3).visibility)
        view(id, R.id.w_t2).performClick()
        // Tapping the fridge's tile raises the total from 1,500 to 1,650 W, which means the fridge
        // draws 150 W.
        repainted { assertEquals("1,650 W now", text(id, R.id.widget_watts)) }
        assertTrue(outlet(2).getBoolean("on"))

        // An empty token means signed out; placing the same id again forces an update that must
        // show the sign-in hint.
        Cloud.saveToken("")
        place(HomeWidget::class.java, 1)
        repainted { assertEquals(s.widgetSignIn, text(id, R.id.widget_hint)) }
    }

    @Test
    fun deviceWidgetShowsThePickedDeviceSwitchesItAndSaysWhenItIsGone() {
        kitchen()
        signIn()
        val id = place(DeviceWidget::class.java, 2)
        configure(id, "Fridge")
        repainted { assertEquals(s.widgetOffTap, text(id, R.id.device_state)) }
        assertEquals("Fridge", text(id, R.id.device_name))
        view(id, R.id.device_root).performClick()
        repainted { assertEquals(s.widgetOnTap, text(id, R.id.device_state)) }
        assertTrue(outlet(2).getBoolean("on"))

        // Removing the fridge from the server's device list, then updating the same widget id,
        // must give the gone state.
        me.doc.getJSONArray("devices").remove(1) // the fridge
        place(DeviceWidget::class.java, id)
        repainted { assertEquals(s.deviceGone, text(id, R.id.device_state)) }
    }

    @Test
    fun roomWidgetShowsTheRoomsWattsAndSwitchesItOff() {
        kitchen()
        signIn()
        val id = place(RoomWidget::class.java, 3)
        configure(id, "Kitchen")
        // One of the room's two devices is on.
        repainted { assertEquals(s.devicesOn(1, 2), text(id, R.id.r_sub)) }
        assertEquals("1,500", text(id, R.id.r_watts))
        // Laid out at the size that its info declares, the whole widget shows, its button too.
        val info = ctx.resources.getXml(R.xml.widget_room_info).apply { while (eventType != XmlPullParser.START_TAG) next() }
        // Reads minWidth and minHeight from the first start tag of the room widget's info XML; a
        // missing attribute gives 0.
        val size = ctx.obtainStyledAttributes(Xml.asAttributeSet(info), intArrayOf(android.R.attr.minWidth, android.R.attr.minHeight))
        val root = shadowOf(mgr).getViewFor(id)
        root.measure(View.MeasureSpec.makeMeasureSpec(size.getDimensionPixelSize(0, 0), View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(size.getDimensionPixelSize(1, 0), View.MeasureSpec.EXACTLY))
        root.layout(0, 0, root.measuredWidth, root.measuredHeight)
        val off = view(id, R.id.r_off)
        // The off button must have height and end above the root's bottom padding, so it is not
        // cut off at the declared size.
        assertTrue(off.height > 0 && off.bottom <= root.height - root.paddingBottom)
        view(id, R.id.r_off).performClick()
        repainted { assertEquals(s.allOffNow, text(id, R.id.r_sub)) }
        assertEquals("0", text(id, R.id.r_watts))
        assertFalse(outlet(1).getBoolean("on"))
    }

    /**
     * Ids 150 and 50 are the case the name describes. The device tap must switch only the fridge,
     * and the room tap must switch both devices off.
     */
    @Test
    fun aDeviceWidgetAndARoomWidgetWhoseRequestCodesMeetEachDoTheirOwnTap() {
        kitchen()
        signIn()
        val device = place(DeviceWidget::class.java, 150)
        configure(device, "Fridge")
        val room = place(RoomWidget::class.java, 50)
        configure(room, "Kitchen")
        repainted { assertEquals(s.devicesOn(1, 2), text(room, R.id.r_sub)) }
        view(device, R.id.device_root).performClick()
        repainted { assertTrue(outlet(2).getBoolean("on")) }
        assertTrue(outlet(1).getBoolean("on"))
        view(room, R.id.r_off).performClick()
        repainted { assertFalse(outlet(1).getBoolean("on") || outlet(2).getBoolean("on")) }
    }

    @Test
    fun sceneWidgetRunsThePickedSceneOrAllOff() {
        val (_, fridge) = kitchen()
        // The Movie scene switches the fridge on, so running it can be seen in outlet 2.
        cloud.scene(me, "Movie", null, "scene", fridge to true)
        signIn()
        val id = place(SceneWidget::class.java, 4)
        configure(id, "Movie")
        repainted { assertEquals("Movie", text(id, R.id.s_name)) }
        view(id, R.id.s_run).performClick()
        repainted { assertTrue(outlet(2).getBoolean("on")) }

        // A second scene widget is set to the all-off row instead of a named scene.
        val off = place(SceneWidget::class.java, 7)
        configure(off, s.allOff)
        repainted { assertEquals(s.allOff, text(off, R.id.s_name)) }
        view(off, R.id.s_run).performClick()
        repainted { assertFalse(outlet(1).getBoolean("on") || outlet(2).getBoolean("on")) }
    }

    @Test
    fun temperaturesAndUsageWidgetsShowTheStripsAndToday() {
        kitchen()
        // The first live strip reports 61 degrees, shown as "61°".
        me.doc.getJSONArray("live").getJSONObject(0).put("temp_c", 61)
        val day = LocalDate.now().atStartOfDay()
        // Two readings on outlet 1 after midnight today, 10.0 then 12.5 kWh, give the "2.5" shown
        // for today; the 230 V level gives the steady-power line.
        cloud.meter(me, mac, day.plusMinutes(1), 230.0, kwh = mapOf(1 to 10.0))
        cloud.meter(me, mac, day.plusMinutes(2), 230.0, kwh = mapOf(1 to 12.5))
        signIn()
        val temps = place(TempsWidget::class.java, 5)
        val usage = place(UsageWidget::class.java, 6)
        repainted { assertEquals("61°", text(temps, R.id.t_temp1)) }
        assertEquals("Kitchen", text(temps, R.id.t_name1))
        assertEquals(s.tempLimitsNote(55, 70), text(temps, R.id.t_note))
        repainted { assertEquals("2.5", text(usage, R.id.u_today)) }
        assertEquals("Power is steady · 230 V", text(usage, R.id.u_month))
    }

    @Test
    fun widgetTapsNeverSwitchAnAlwaysOnDeviceOff() {
        kitchen()
        // The heater, device index 0, is marked always-on while it is on.
        val heater = me.doc.getJSONArray("devices").getJSONObject(0).put("always_on", true)
        signIn()
        // Calls the widgets' action directly; switching the always-on heater from a device tap is
        // refused with a message.
        assertEquals(s.alwaysOnNoOff("Heater"), runBlocking { Widgets.act(ctx, "device", heater.get("id").toString()) })
        val room = me.doc.getJSONArray("strips").getJSONObject(0).get("room_id").toString()
        // Switching the room off returns no message and leaves the always-on heater on.
        assertEquals(null, runBlocking { Widgets.act(ctx, "room_off", room) })
        assertTrue(outlet(1).getBoolean("on"))
        // Each action fetched home once, and only the room action sent a switch request, so the
        // refused device tap reached no switch.
        assertEquals(listOf("GET home", "GET home", "POST switch"), cloud.log)
    }

    @Test
    fun quickSettingsTileSwitchesEverythingOff() {
        kitchen()
        signIn()
        val tile = Robolectric.setupService(AllOffTile::class.java)
        // While listening, the tile's subtitle offers all-off.
        tile.onStartListening()
        assertEquals(s.allOff, tile.qsTile.subtitle)
        tile.onClick()
        // The tile is active while the switch-off runs, then goes back to inactive with the done
        // subtitle once it finishes.
        assertEquals(Tile.STATE_ACTIVE, tile.qsTile.state)
        repainted { assertEquals(s.done, tile.qsTile.subtitle) }
        assertEquals(Tile.STATE_INACTIVE, tile.qsTile.state)
        assertFalse(outlet(1).getBoolean("on"))
    }
}
