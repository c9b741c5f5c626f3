/*
 * Paints every placed home-screen widget from one cloud snapshot and carries out the actions their
 * taps send back. refreshAll fetches the home and usage data on a background coroutine, and onPoll
 * passes along a snapshot that just arrived; both end in render. render walks the placed instances
 * of each widget kind, reads each widget's stored choice from the shared preferences, and builds
 * RemoteViews with either live state or a fallback that opens the app. Control taps become
 * broadcasts built by tap, carrying a kind and an id. act then refetches the home and switches a
 * device, a room or everything, or runs a scene, returning a message only on failure.
 */
package life.komin.app

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.RemoteViews
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

// Home-screen widgets. Which item a widget shows is stored in the "komin"
// SharedPreferences file as "widget_<kind>_<appWidgetId>" → id. A scene widget
// may store "all_off" instead of a scene id.
object Widgets {

    /**
     * Action and extra keys carried by every tap broadcast that tap builds; the kind and id values
     * line up with the parameters of act.
     */
    const val ACTION = "life.komin.app.WIDGET"
    const val EXTRA_KIND = "kind"
    const val EXTRA_ID = "id"

    /**
     * The provider classes of every widget kind; render handles each of these six, querying placed
     * instances per class through ids.
     */
    val KINDS: List<Class<*>> = listOf(
        HomeWidget::class.java,
        DeviceWidget::class.java,
        TempsWidget::class.java,
        RoomWidget::class.java,
        SceneWidget::class.java,
        UsageWidget::class.java,
    )

    /**
     * Arabic strings are chosen only when the first configured locale has the language code ar;
     * every other language gets the English Str.
     */
    private fun str(c: Context) = Str(c.resources.configuration.locales[0].language == "ar")
    /**
     * Holds both the per-widget choices and the cached usage response; render, refreshAll and the
     * pickers all share this one file.
     */
    fun prefs(c: Context) = c.getSharedPreferences("komin", Context.MODE_PRIVATE)
    /**
     * The ids of the placed instances of one provider class. An empty array means none is on the
     * home screen, so that kind's render loop does nothing.
     */
    fun ids(c: Context, cls: Class<*>): IntArray =
        AppWidgetManager.getInstance(c).getAppWidgetIds(ComponentName(c, cls))

    /** A mains poll just landed. Repaints at most once every 15 seconds. */
    private var lastPush = 0L
    /**
     * Polls that arrive too soon are dropped, not deferred. Because lastPush starts at 0, the
     * first poll always paints. For example, after a paint at t=0, a poll at 10 s returns early,
     * and one at 16 s paints.
     */
    fun onPoll(c: Context, r: Remote) {
        val now = System.currentTimeMillis()
        if (now - lastPush < 15_000) return
        // lastPush moves before render runs, so a render that throws still counts as the latest
        // push.
        lastPush = now
        render(c, r)
    }

    /**
     * Pull the data and repaint. [done] runs afterwards, also when something
     * failed.
     */
    fun refreshAll(c: Context, done: () -> Unit = {}) {
        // The application context is kept because the launched coroutine can run after the caller
        // has returned.
        val app = c.applicationContext
        // The work runs on the IO dispatcher in a fresh scope that nothing cancels. refreshAll
        // returns at once, so done is the only signal that the work has finished.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                Cloud.init(app)
                // When signed out, every widget is painted with r = null. return@launch still
                // passes through the finally block, so done fires.
                if (!Cloud.signedIn) { render(app, null); return@launch }
                // One home snapshot feeds all widgets. If this fetch or parse throws, the outer
                // catch paints the fallback state instead.
                val remote = Remote.parse(CloudApi.get("home"))
                // Usage only if a usage widget is placed; a failed fetch keeps the last one.
                if (ids(app, UsageWidget::class.java).isNotEmpty())
                    // The raw usage response is stored as-is and parsed only later, in render. The
                    // inner catch stops a failed usage fetch from discarding the home snapshot
                    // just fetched. apply updates the in-memory preferences at once, so the render
                    // below reads the new value.
                    try { prefs(app).edit()
                        .putString("widget_usage", CloudApi.get("usage?days=1")).apply() } catch (_: Exception) {}
                render(app, remote)
            } catch (_: Exception) {
                // Any failure lands here, including one thrown by render itself after a successful
                // fetch, and everything is repainted as if there were no data.
                render(app, null)
            } finally { done() }
        }
    }

    /**
     * Builds a broadcast to HomeWidget carrying the action kind and target id. Request codes are
     * spread by caller: 20+i for the four home tiles, 100+id for device widgets, 200+id for room
     * widgets and 300+id for scene widgets.
     */
    private fun tap(c: Context, kind: String, id: String, req: Int): PendingIntent {
        val i = Intent(c, HomeWidget::class.java).setAction(ACTION)
            .putExtra(EXTRA_KIND, kind).putExtra(EXTRA_ID, id)
            .setData(Uri.fromParts("komin", "$kind/$id", null))
        // extras don't make two PendingIntents distinct; the request code does
        // and the data does too, so two taps whose request codes meet stay apart
        val flags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        // FLAG_UPDATE_CURRENT refreshes the extras of a matching existing PendingIntent.
        // FLAG_IMMUTABLE stops the host from filling in or changing them.
        return PendingIntent.getBroadcast(c, req, i, flags)
    }

    /** Opens the app. */
    private fun openApp(c: Context): PendingIntent = PendingIntent.getActivity(
        c, 0, Intent(c, MainActivity::class.java),
        PendingIntent.FLAG_IMMUTABLE)

    private fun clock() = LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm"))

    /**
     * Resolves a device to its live outlet in three hops: the strip it sits on, that strip's live
     * reading keyed by upper-cased MAC, then the outlet number. A null at any hop, such as a strip
     * with no reading yet, gives null.
     */
    private fun outletOf(r: Remote, d: Device): Outlet? =
        r.home.strip(d.stripId)?.let { r.live[it.mac.uppercase()] }?.outlet(d.outlet)

    /**
     * A missing outlet counts as off, so an unknown state is never shown as on.
     */
    private fun isOn(r: Remote, d: Device) = outletOf(r, d)?.on == true

    /**
     * Adds up powerW over outlets that are on; off or unresolved outlets add 0. For example, 60 W
     * on, 40 W off and one unknown outlet give 60 W. An empty list gives 0.0.
     */
    private fun watts(r: Remote, ds: List<Device>) =
        ds.sumOf { outletOf(r, it)?.takeIf { o -> o.on }?.powerW ?: 0.0 }

    /** A scene's icon, picked by its key. */
    fun sceneIcon(key: String?) = when (key) {
        "sleep" -> R.drawable.ic_w_moon
        "away" -> R.drawable.ic_w_away
        "moon" -> R.drawable.ic_w_moon
        "power" -> R.drawable.ic_w_power
        else -> R.drawable.ic_w_scene
    }

    /** The room's title, plus the strip's number when the room has several. */
    fun stripName(home: HomeModel, st: StripRef, s: Str): String {
        val several = home.stripsIn(st.roomId)
        // A room that can't be found gives an empty title rather than failing.
        val room = home.room(st.roomId)?.title(s.ar) ?: ""
        // For example, with three strips in a room titled Kitchen, the second one in stripsIn
        // order becomes "Kitchen · " followed by stripN(2). With a single strip, only the title
        // shows.
        return if (several.size > 1) "$room · ${s.stripN(several.indexOf(st) + 1)}" else room
    }

    /**
     * Layout ids of the four home tiles as (tile root, icon, name). Their order matches
     * homeDevices, so tile i shows device i.
     */
    private val TILES = listOf(
        Triple(R.id.w_t1, R.id.w_t1_icon, R.id.w_t1_name),
        Triple(R.id.w_t2, R.id.w_t2_icon, R.id.w_t2_name),
        Triple(R.id.w_t3, R.id.w_t3_icon, R.id.w_t3_name),
        Triple(R.id.w_t4, R.id.w_t4_icon, R.id.w_t4_name),
    )

    /** The quick-controls tiles: the first four devices that aren't always on. */
    fun homeDevices(home: HomeModel): List<Device> =
        home.devices.filter { !it.alwaysOn }.take(4)

    /** The current total draw, e.g. "120 W now". */
    fun wattsNow(s: Str, w: Double): String = if (s.ar)
        "${fmt0(w)} واط دلوقتي" else "${fmt0(w)} W now"

    fun mainsLine(s: Str, r: Remote): String {
        // Only strips that have a live reading and report online take part; the others are dropped
        // before averaging.
        val online = r.home.strips.mapNotNull { r.live[it.mac.uppercase()] }
            .filter { it.online }
        // Online strips that report no voltage drop out too, so they don't pull the average toward
        // zero.
        val volts = online.mapNotNull { it.voltage }
        if (volts.isEmpty()) return if (s.ar) "المشتركات مش متصلة" else "Strips offline"
        // The average is checked against the protection window of the first online strip only. For
        // example, readings of 228 and 232 average to 230 V, which is steady if vMin ≤ 230 ≤ vMax.
        // online can't be empty here, because volts came from it.
        val v = volts.average()
        val ok = v >= online.first().protection.vMin && v <= online.first().protection.vMax
        return if (s.ar) "${if (ok) "الكهربا مستقرة" else "الجهد مش طبيعي"} · ${fmt0(v)} فولت"
        else "${if (ok) "Power is steady" else "Voltage is off"} · ${fmt0(v)} V"
    }

    /**
     * Paints every placed widget of every kind in one pass. A null r means there is no usable
     * data, either signed out or a failed fetch, and each kind then shows its fallback. Each
     * widget gets a fresh RemoteViews that replaces its previous content, so every view a layout
     * shows is set on each pass.
     */
    fun render(c: Context, r: Remote?) {
        val s = str(c)
        val mgr = AppWidgetManager.getInstance(c)
        val home = r?.home
        val sh = prefs(c)

        for (id in ids(c, HomeWidget::class.java)) {
            val views = RemoteViews(c.packageName, R.layout.widget_home)
            views.setOnClickPendingIntent(R.id.widget_root, openApp(c))
            views.setTextViewText(R.id.widget_title, s.app)

            // With no data the tile list is empty, and the hint takes the place of the tile row.
            val devices = if (r != null && home != null) homeDevices(home) else emptyList()
            views.setTextViewText(R.id.widget_watts,
                if (r != null && home != null) wattsNow(s, watts(r, home.devices)) else "")
            views.setViewVisibility(R.id.widget_tiles, if (devices.isEmpty()) View.GONE else View.VISIBLE)
            views.setViewVisibility(R.id.widget_hint, if (devices.isEmpty()) View.VISIBLE else View.GONE)
            // Order matters: signed-out wins over unreachable. The add-devices prompt shows only
            // when there is data but no device that isn't always on.
            views.setTextViewText(R.id.widget_hint, when {
                !Cloud.signedIn -> s.widgetSignIn
                r == null -> s.cantReachServer
                s.ar -> "ضيف أجهزة من الأبلكيشن وهتظهر هنا"
                else -> "Add devices in the app and they show here"
            })
            views.setOnClickPendingIntent(R.id.widget_hint, openApp(c))

            TILES.forEachIndexed { i, (root, icon, name) ->
                val d = devices.getOrNull(i)
                // INVISIBLE rather than GONE keeps the empty slot's space in the row.
                views.setViewVisibility(root, if (d == null) View.INVISIBLE else View.VISIBLE)
                // Checking r here is for the smart cast only, since devices is already empty when
                // r is null.
                if (d != null && r != null) {
                    val on = isOn(r, d)
                    views.setInt(root, "setBackgroundResource",
                        if (on) R.drawable.widget_tile_on else R.drawable.widget_tile_off)
                    views.setImageViewResource(icon, d.type.widgetIcon())
                    views.setInt(icon, "setColorFilter",
                        if (on) 0xFF0E2233.toInt() else 0xFF41536A.toInt())
                    views.setTextViewText(name, d.title(s.ar))
                    views.setTextColor(name, if (on) 0xFF0E2233.toInt() else 0xFF41536A.toInt())
                    views.setContentDescription(root, "${d.title(s.ar)} · ${if (on) s.onWord else s.off}")
                    // Request codes run from 20 to 23, one per tile position, and the data Uri
                    // still separates taps on different devices.
                    views.setOnClickPendingIntent(root, tap(c, "device", d.id, 20 + i))
                }
            }
            mgr.updateAppWidget(id, views)
        }

        for (id in ids(c, DeviceWidget::class.java)) {
            val views = RemoteViews(c.packageName, R.layout.widget_device)
            // A missing choice, or a device no longer in the home, falls to the fallback branch.
            val did = sh.getString("widget_dev_$id", null)
            val d = if (did != null && home != null) home.device(did) else null
            if (d == null || r == null || home == null) {
                views.setTextViewText(R.id.device_name, s.app)
                // With r null, the sign-in text shows even when the cause was a failed fetch; with
                // data present, deviceGone shows.
                views.setTextViewText(R.id.device_state, if (r == null) s.widgetSignIn else s.deviceGone)
                views.setImageViewResource(R.id.device_image, R.drawable.device_strip)
                views.setOnClickPendingIntent(R.id.device_root, openApp(c))
            } else {
                val on = isOn(r, d)
                views.setTextViewText(R.id.device_name, d.title(s.ar))
                views.setTextViewText(R.id.device_state, when {
                    // Always-on is tested first, so an always-on device never shows the
                    // tap-to-switch text.
                    d.alwaysOn -> s.alwaysOn
                    on -> s.widgetOnTap
                    else -> s.widgetOffTap
                })
                // the device's own picture, by its type
                views.setImageViewResource(R.id.device_image, d.type.image)
                views.setInt(R.id.device_root, "setBackgroundResource",
                    if (on) R.drawable.widget_bg_on else R.drawable.widget_bg)
                views.setTextColor(R.id.device_name, 0xFF0E2233.toInt())
                views.setTextColor(R.id.device_state, if (on) 0xCC0E2233.toInt() else 0xFF536579.toInt())
                // The request code is 100 plus the widget id, so widget 7 uses 107.
                views.setOnClickPendingIntent(R.id.device_root, tap(c, "device", d.id, 100 + id))
            }
            mgr.updateAppWidget(id, views)
        }

        for (id in ids(c, TempsWidget::class.java)) {
            val views = RemoteViews(c.packageName, R.layout.widget_temps)
            views.setOnClickPendingIntent(R.id.t_root, openApp(c))
            views.setTextViewText(R.id.t_title, s.stripTemps)
            // Takes up to four strips with a live reading, hottest first. A missing temperature
            // sorts as -99, so readings of 41, 35 and none show as 41°, 35° and —.
            val hot = if (r == null || home == null) emptyList()
                else home.strips.mapNotNull { st ->
                    r.live[st.mac.uppercase()]?.let { Triple(stripName(home, st, s), it.tempC, it.protection) }
                }.sortedByDescending { it.second ?: -99 }.take(4)

            data class TempRow(val row: Int, val name: Int, val temp: Int)
            listOf(TempRow(R.id.t_row1, R.id.t_name1, R.id.t_temp1),
                   TempRow(R.id.t_row2, R.id.t_name2, R.id.t_temp2),
                   TempRow(R.id.t_row3, R.id.t_name3, R.id.t_temp3),
                   TempRow(R.id.t_row4, R.id.t_name4, R.id.t_temp4))
                .forEachIndexed { i, row ->
                    val e = hot.getOrNull(i)
                    // Rows beyond the number of listed strips are hidden.
                    views.setViewVisibility(row.row, if (e == null) View.GONE else View.VISIBLE)
                    if (e != null) {
                        val (name, t, p) = e
                        views.setTextViewText(row.name, name)
                        views.setTextViewText(row.temp, t?.let { "$it°" } ?: "—")
                        // Both thresholds come from that strip's own protection. cut is tested
                        // before warm, so with warn 45 and cut 60, 50° gets the warn chip and 62°
                        // gets the hot chip.
                        val warm = t != null && t >= p.tempWarn
                        val cut = t != null && t >= p.tempCut
                        views.setInt(row.temp, "setBackgroundResource", when {
                            cut -> R.drawable.widget_chip_hot
                            warm -> R.drawable.widget_chip_warn
                            else -> R.drawable.widget_chip
                        })
                        views.setTextColor(row.temp, when {
                            cut -> 0xFFC9302C.toInt()
                            warm -> 0xFF1F6FAE.toInt()
                            else -> 0xFF41536A.toInt()
                        })
                    }
                }
            // The note shows the limits of the hottest strip only. With no strips, a default
            // Protection is built, but the sign-in or noStripsYet text is shown instead.
            val p = hot.firstOrNull()?.third ?: Protection()
            views.setTextViewText(R.id.t_note, when {
                r == null -> s.widgetSignIn
                hot.isEmpty() -> s.noStripsYet
                else -> s.tempLimitsNote(p.tempWarn, p.tempCut)
            })
            mgr.updateAppWidget(id, views)
        }

        for (id in ids(c, RoomWidget::class.java)) {
            val views = RemoteViews(c.packageName, R.layout.widget_room)
            val rid = sh.getString("widget_room_$id", null)
            val room = if (rid != null && home != null) home.room(rid) else null
            // The unit label is set before the branch, so both states show it.
            views.setTextViewText(R.id.r_unit, s.w)
            if (room == null || r == null || home == null) {
                views.setTextViewText(R.id.r_name, s.app)
                views.setTextViewText(R.id.r_watts, "—")
                views.setTextViewText(R.id.r_sub, if (r == null) s.widgetSignIn else s.deviceGone)
                views.setTextViewText(R.id.r_off, s.openApp)
                views.setImageViewResource(R.id.r_image, RoomType.LIVING.image)
                // In the fallback the off button opens the app instead of switching anything.
                views.setOnClickPendingIntent(R.id.r_off, openApp(c))
            } else {
                val ds = home.devicesIn(room.id)
                // Counts devices whose outlet is on, with unresolved ones counted as off. For
                // example, 2 of 5 gives devicesOn(2, 5), and 0 gives allOffNow.
                val onN = ds.count { isOn(r, it) }
                views.setImageViewResource(R.id.r_image, room.type.image)
                views.setTextViewText(R.id.r_name, room.title(s.ar))
                views.setTextViewText(R.id.r_watts, fmt0(watts(r, ds)))
                views.setTextViewText(R.id.r_sub, if (onN == 0) s.allOffNow else s.devicesOn(onN, ds.size))
                views.setTextViewText(R.id.r_off, s.roomOff)
                // Room-off taps use 200 plus the widget id and carry the room id, which act passes
                // to devicesIn.
                views.setOnClickPendingIntent(R.id.r_off, tap(c, "room_off", room.id, 200 + id))
            }
            views.setOnClickPendingIntent(R.id.r_root, openApp(c))
            mgr.updateAppWidget(id, views)
        }

        for (id in ids(c, SceneWidget::class.java)) {
            val views = RemoteViews(c.packageName, R.layout.widget_scene)
            val sceneId = sh.getString("widget_scene_$id", null)
            // The scene list in the snapshot may be null, which leaves scene null and leads to the
            // fallback.
            val scene = if (sceneId != null && r != null) r.scenes?.firstOrNull { it.id == sceneId } else null
            views.setTextViewText(R.id.s_label, if (s.ar) "وضع" else "Scene")
            views.setTextViewText(R.id.s_run, if (s.ar) "شغّل" else "Run")
            views.setOnClickPendingIntent(R.id.s_root, openApp(c))
            when {
                // The stored all_off marker is tested first, so it is handled before any scene
                // lookup result.
                sceneId == "all_off" -> {
                    views.setTextViewText(R.id.s_name, s.allOff)
                    views.setTextViewText(R.id.s_run, if (s.ar) "اطفي" else "Off")
                    // All-off needs no id, so the data Uri path is "all_off/" with an empty id.
                    views.setOnClickPendingIntent(R.id.s_run, tap(c, "all_off", "", 300 + id))
                }
                scene != null -> {
                    views.setTextViewText(R.id.s_name, s.sceneTitle(scene.key, scene.name))
                    views.setOnClickPendingIntent(R.id.s_run, tap(c, "scene", scene.id, 300 + id))
                }
                else -> {
                    // With r null the app name shows. Otherwise no scene was stored, or the stored
                    // one is missing from the list.
                    views.setTextViewText(R.id.s_name, if (r == null) s.app else s.deviceGone)
                    views.setTextViewText(R.id.s_run, s.openApp)
                    views.setOnClickPendingIntent(R.id.s_run, openApp(c))
                }
            }
            mgr.updateAppWidget(id, views)
        }

        // Usage, read from what was last fetched.
        val usage = try {
            // A missing key or unparsable text gives an empty object, so the usage widget shows a
            // dash instead of breaking the whole render.
            JSONObject(sh.getString("widget_usage", "{}") ?: "{}") } catch (_: Exception) { JSONObject() }
        for (id in ids(c, UsageWidget::class.java)) {
            val views = RemoteViews(c.packageName, R.layout.widget_usage)
            views.setOnClickPendingIntent(R.id.u_root, openApp(c))
            views.setTextViewText(R.id.u_label, if (s.ar) "النهارده" else "Today")
            views.setTextViewText(R.id.u_unit, s.kwh)
            val days = usage.optJSONArray("days")
            // Today's figure is the last entry in days. An empty array or a missing key gives null
            // and a dash, while a last entry without kwh gives 0.0.
            val kwh = days?.let { if (it.length() > 0) it.getJSONObject(it.length() - 1).optDouble("kwh", 0.0) else null }
            views.setTextViewText(R.id.u_today, kwh?.let { fmt1(it) } ?: "—")
            // This row shows the mains line from mainsLine when there is data, and the sign-in
            // text otherwise.
            views.setTextViewText(R.id.u_month, if (r != null && home != null) mainsLine(s, r) else s.widgetSignIn)
            mgr.updateAppWidget(id, views)
        }
    }

    // --- acting from a widget tap ----------------------------------------

    /** Switches off every device that isn't always on. Returns how many. */
    suspend fun allOff(r: Remote, devices: List<Device> = r.home.devices): Int {
        // Numeric ids are sent as numbers and all others as strings, so the array can mix both:
        // "12" becomes 12, and "a7" stays "a7".
        val ids = devices.filter { !it.alwaysOn }.map { it.id.toLongOrNull() ?: it.id }
        // When nothing can be switched, no request is sent and 0 is returned.
        if (ids.isEmpty()) return 0
        CloudApi.post("switch", JSONObject().put("on", false).put("device_ids", JSONArray(ids)))
        return ids.size
    }

    /** Runs one widget tap. Returns a message to show on failure, null when
     *  it worked. */
    suspend fun act(c: Context, kind: String, id: String): String? {
        // Each tap refetches the home rather than trusting the painted state, so a device toggle
        // flips the outlet's current state. Any tap is signed-in only.
        Cloud.init(c)
        val s = str(c)
        if (!Cloud.signedIn) return s.widgetSignIn
        return try {
            val r = Remote.parse(CloudApi.get("home"))
            when (kind) {
                "device" -> {
                    // An unknown device id counts as success: nothing is switched and no message
                    // is returned.
                    val d = r.home.device(id) ?: return null
                    val on = isOn(r, d)
                    // An always-on device that is off may still be switched on; only switching it
                    // off is refused.
                    if (d.alwaysOn && on) return s.alwaysOnNoOff(d.title(s.ar))
                    CloudApi.post("switch", JSONObject().put("on", !on)
                        .put("device_ids", JSONArray(listOf(d.id.toLongOrNull() ?: d.id))))
                    null
                }
                "room_off" -> { allOff(r, r.home.devicesIn(id)); null }
                "all_off" -> { allOff(r); null }
                "scene" -> { CloudApi.post("scenes/$id/run"); null }
                else -> null
            }
        } catch (e: CloudException) {
            // 402 returns the plan message, with Store.ui = s set first.
            if (e.status == 402) { Store.ui = s; Store.planMessage(e) }
            else e.message ?: s.somethingWrong
        } catch (_: Exception) { s.cantReachServer }
    }
}

/**
 * A tappable picker row with an optional 40 dp image, a single-line title and an optional
 * single-line subtitle. When disabled, clicks are off and the row is drawn at 45% alpha.
 */
@Composable
fun PickRow(
    image: Int?,
    title: String,
    sub: String?,
    enabled: Boolean = true,
    onClick: () -> Unit
) {
    Row(
        Modifier.fillMaxWidth().glass(RoundedCornerShape(18.dp))
            .clickable(enabled = enabled, role = Role.Button, onClick = onClick).padding(12.dp)
            .then(if (!enabled) Modifier.alpha(.45f) else Modifier),
        Arrangement.spacedBy(12.dp), Alignment.CenterVertically
    ) {
        if (image != null) Image(painterResource(image), null, Modifier.size(40.dp))
        Column(Modifier.weight(1f)) {
            Txt(title, 15.sp, FontWeight.Medium, maxLines = 1)
            if (sub != null) Txt(sub, 12.sp, color = T.dim, maxLines = 1)
        }
    }
}

/**
 * Maps every device type to its home-tile icon, and espresso and coffee share one. The when has no
 * else branch, so a new DeviceType fails to compile until it gets a branch here.
 */
fun DeviceType.widgetIcon(): Int = when (this) {
    DeviceType.AC -> R.drawable.ic_k_ac
    DeviceType.HEATER -> R.drawable.ic_k_heater
    DeviceType.TV -> R.drawable.ic_k_tv
    DeviceType.FRIDGE -> R.drawable.ic_k_fridge
    DeviceType.WASHER -> R.drawable.ic_k_wash
    DeviceType.KETTLE -> R.drawable.ic_k_kettle
    DeviceType.MICROWAVE -> R.drawable.ic_k_micro
    DeviceType.WATER_HEATER -> R.drawable.ic_k_water_heater
    DeviceType.FAN -> R.drawable.ic_k_fan
    DeviceType.LAMP -> R.drawable.ic_k_lamp
    DeviceType.LAPTOP -> R.drawable.ic_k_laptop
    DeviceType.ROUTER -> R.drawable.ic_k_router
    DeviceType.CHARGER -> R.drawable.ic_k_phone
    DeviceType.CONSOLE -> R.drawable.ic_k_console
    DeviceType.ESPRESSO, DeviceType.COFFEE -> R.drawable.ic_k_cup
    DeviceType.MONITOR -> R.drawable.ic_k_monitor
    DeviceType.PC -> R.drawable.ic_k_pc
    DeviceType.OTHER -> R.drawable.ic_k_plug
}
