/*
 * Compose screens for editing scenes, listing schedules and browsing alerts, all reading from
 * `Store.home` and `Store.remote` and sending changes through `Store.act`. `SceneEditScreen` keeps
 * a name, an icon and a device-id-to-state map in remembered state. It edits that map through one
 * `OnOffLeave` control per device, and on save turns the map into `SceneAction`s for
 * `saveSceneAction`. `ScheduleLine` renders one schedule with pause and delete actions.
 * `AlertsScreen` narrows alerts by kind sets, groups them by local day and draws each with
 * `AlertRow`, which picks a tile through `alertLook` and at most one follow-up navigation.
 */
package life.komin.app

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.time.LocalDate
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/**
 * Icon keys offered as chips in this order; "scene" is also the default for a new scene.
 */
private val ICONS = listOf("scene", "moon", "away", "sun", "movie", "plane", "cup", "power")

@Composable
fun SceneEditScreen(nav: Nav, sceneId: String?, say: (String) -> Unit) {
    val t = str()
    val home = Store.home
    // Null both for a new scene and when `sceneId` matches no scene in `Store.remote`; in either
    // case the screen behaves as "new scene".
    val editing = sceneId?.let { id -> Store.remote?.scenes?.firstOrNull { it.id == id } }
    // Starts from the translated title via `sceneTitle(key, name)`; `remember` has no key, so
    // later changes to `Store.remote` do not reset what the user typed.
    var name by remember { mutableStateOf(editing?.let { t.sceneTitle(it.key, it.name) } ?: "") }
    // Kept as a `MutableState` object rather than a delegate because the state itself is handed to
    // `SceneIconSelect` and `saveSceneAction`.
    val icon = remember { mutableStateOf(editing?.icon ?: "scene") }
    // Device id → desired state. A device left out simply isn't touched.
    val on = remember {
        // Seeded from the existing actions; if two actions name the same device, the later one
        // wins.
        mutableStateMapOf<String, Boolean>().apply {
            editing?.actions?.forEach { put(it.deviceId, it.on) }
        }
    }
    // A scene with a non-null key is built in. Its name field, icon row and delete button are
    // hidden, the name shows as a header stamp, and save sends the stored `editing.name`.
    val builtin = editing?.key != null
    Column(Modifier.fillMaxSize()) {
        LazyColumn(Modifier.weight(1f), contentPadding = v2Pad(24.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
            item { BackHead(if (editing == null) t.newScene else t.editScene, stamp = if (builtin) name else null, onBack = { nav.back() }) }
            if (!builtin) {
                // Input longer than 60 characters is cut to its first 60.
                item { Field2(name, { name = it.take(60) }, t.sceneName) }
                item {
                    LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        items(ICONS) { ic -> IconChip(ic, ic == icon.value, SceneIconSelect(ic, icon)) }
                    }
                }
            }
            item { Txt(t.sceneHint, 13.sp, color = T.dim, lineHeight = 20.sp) }
            // Only devices set to on count; devices set off, left out or no longer found in `home`
            // never raise the warning.
            if (on.any { it.value && home.device(it.key)?.type?.heats == true }) {
                item { HeatWarning() }
            }
            // Controls grouped by room — cards only around rooms that have any.
            home.rooms.forEach { room ->
                val devices = home.devicesIn(room.id)
                // Rooms without devices produce no card at all.
                if (devices.isEmpty()) return@forEach
                // Keying by room id keeps each card's identity stable in the lazy list when rooms
                // are added or removed.
                item(key = "r${room.id}") {
                    Column(Modifier.fillMaxWidth().clip(RoundedCornerShape(24.dp)).background(T.card).padding(start = 16.dp, top = 14.dp, end = 16.dp, bottom = 4.dp)) {
                        Txt(room.title(t.ar), 13.sp, FontWeight.Medium, T.dim, Modifier.padding(bottom = 6.dp))
                        devices.forEach { d ->
                            Sep()
                            Row(Modifier.fillMaxWidth().heightIn(min = 52.dp), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
                                DeviceTypeTile(d.type, 36.dp, 11.dp)
                                Txt(deviceChipName(d), 14.sp, modifier = Modifier.weight(1f), maxLines = 1)
                                // `null` means "Leave", so the entry is removed and the device
                                // drops out of the saved scene.
                                OnOffLeave(on[d.id]) { desired ->
                                    if (desired == null) on.remove(d.id) else on[d.id] = desired
                                }
                            }
                        }
                    }
                }
            }
            // Only existing scenes that are not built in can be deleted; the screen goes back once
            // the delete succeeds.
            if (editing != null && !builtin) item {
                LineButton(t.deleteScene, {
                    Store.act(say, null, { nav.back() }) { deleteSceneAction(editing) }
                }, color = T.danger, icon = Ic.trash)
            }
        }
        BottomAction {
            InkButton(t.save, {
                // Only map entries become actions. Entries seeded from the scene for devices no
                // longer listed under any room are still saved unchanged.
                val actions = on.map { SceneAction(it.key, it.value) }
                // On success the screen shows `sceneSaved` and goes back; the name falls back to
                // `newScene` when blank.
                Store.act(say, t.sceneSaved, { nav.back() }) { saveSceneAction(editing, editing?.takeIf { builtin }?.name
                        ?: name.ifBlank { t.newScene }, actions, icon) }
            }, enabled = builtin || !name.isBlank())
        }
    }
}

/** Three-way per-device state: it must be on, must be off, or not be part of the scene. */
@Composable
fun OnOffLeave(value: Boolean?, onChange: (Boolean?) -> Unit) {
    val ar = str().ar
    Row(Modifier.clip(RoundedCornerShape(18.dp)).background(T.ground).padding(3.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
        // Options in fixed order On, Off, Leave, each paired with the value it reports; labels
        // switch on the Arabic flag.
        listOf(true to (if (ar) "شغّل" else "On"), false to (if (ar) "اطفي" else "Off"), null to (if (ar) "سيبه" else "Leave")).forEach { (v, label) ->
            val active = v == value
            // The active option's fill encodes its value: accent for on, ink for off, card for
            // leave. Inactive options stay transparent.
            Box(Modifier.height(34.dp).widthIn(min = 50.dp).clip(RoundedCornerShape(15.dp))
                .background(if (active) when (v) { true -> T.accent; false -> T.ink; else -> T.card } else Color.Transparent)
                .clickable(role = Role.RadioButton) { onChange(v) }.padding(horizontal = 10.dp), contentAlignment = Alignment.Center) {
                // Text colour is chosen to contrast with the fill picked above; inactive labels
                // are dimmed.
                Txt(label, 12.sp, FontWeight.Medium, if (!active) T.dim else if (v == null) T.fg else if (v == true) T.onAccent else T.onInk)
            }
        }
    }
}

/** One line per timer/schedule. */
@Composable
fun ScheduleLine(sc: Schedule, say: (String) -> Unit) {
    val t = str()
    val s2 = str2()
    val home = Store.home
    val remote = Store.remote
    // The scene's title when `sceneId` resolves. Otherwise, including a scene id that no longer
    // matches, it lists device titles joined with an Arabic comma, skipping unknown ids, or "—"
    // when none remain.
    val target = sc.sceneId?.let { sid -> remote?.scenes?.firstOrNull { it.id == sid }?.let { t.sceneTitle(it.key, it.name) } }
        ?: sc.deviceIds.mapNotNull { home.device(it)?.title(t.ar) }.joinToString("، ").ifBlank { "—" }
    // A scene carries its own per-device states, so no on/off is passed for it.
    val verb = t.scheduleLine(if (sc.sceneId != null) null else sc.on, target)
    // One-off timers show their run time; sun-anchored schedules show the anchor phrase with
    // offset and days; the rest show the fixed time and days.
    val sub = if (sc.type == "once")
        s2.timerLabel + " · " + (sc.runAt?.let { clock12(it, t.ar) } ?: "—")
    else if (sc.sun != null)
        s2.anchorPhrase(sc.sun, sc.offsetMin) + " · " + t.daysLabel(sc.days)
    else
        "${sc.time ?: ""} · ${t.daysLabel(sc.days)}"
    Row(Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp)).background(T.ground).padding(horizontal = 12.dp, vertical = 10.dp), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
        // A paused schedule's icon is tinted muted.
        Icon(if (sc.type == "once") Ic.timer else DevIc.clock, null, Modifier.size(20.dp), if (sc.enabled) T.accentInk else T.muted)
        Column(Modifier.weight(1f)) { Txt(verb, 14.sp, FontWeight.Medium, maxLines = 2); Txt(sub, 12.sp, color = T.dim) }
        // A daily routine is pausable without being deleted; a one-off timer
        // gets no pause switch.
        if (sc.type == "daily")
            // The switch passes its new value straight to `enableScheduleAction`.
            Switch2(sc.enabled, { Store.act(say) { enableScheduleAction(sc, it) } }, label = verb)
        RoundBtn(Ic.trash, t.remove, { Store.act(say) { deleteScheduleAction(sc) } }, 36.dp)
    }
}

// ── Alerts ─────────────────────────────────────────────────────────────────

private val POWER_KINDS = setOf(
    "power_cut", "over_voltage", "under_voltage", "over_temp", "temp_warning",
    "overload", "strip_offline", "strip_online", "hub_offline", "hub_online", "recovered",
)
/**
 * Kinds shown under the "Appliances" filter and given the heart tile.
 */
private val HEALTH_KINDS = setOf("appliance_strain", "auto_off")
/**
 * Kinds under the "Outlets" filter; kinds in none of the three sets appear only under "All".
 */
private val OUTLET_KINDS = setOf("new_device", "device_changed", "button_blocked")

/** Every alert, with a way to narrow the list. */
@Composable
fun AlertsScreen(nav: Nav, say: (String) -> Unit) {
    val t = str()
    val s2 = str2()
    val alerts = Store.remote?.alerts ?: emptyList()
    // Index into the chip labels below: 0 all, 1 power, 2 appliances, 3 outlets.
    var filter by remember { mutableStateOf(0) }
    // Only when there is something unread.
    LaunchedEffect(Unit) {
        // Runs once per entry into the screen; a missing `remote` counts as zero unread, so
        // nothing is sent.
        if ((Store.remote?.alertsUnread ?: 0) > 0) Store.act({}, null, null, markAlertsSeenAction())
    }
    val shown = alerts.filter {
        when (filter) {
            1 -> it.kind in POWER_KINDS
            2 -> it.kind in HEALTH_KINDS
            3 -> it.kind in OUTLET_KINDS
            else -> true
        }
    }
    // Headed by day, bucketed in the phone's zone.
    // A day key can be null — a timestamp this client cannot parse.
    val zone = ZoneId.systemDefault()
    // `groupBy` keeps days in the order their first alert appears, so headings follow the list
    // order. An unparsable timestamp lands in the `null` group.
    val byDay = shown.groupBy { a ->
        try { OffsetDateTime.parse(a.at).atZoneSameInstant(zone).toLocalDate() } catch (e: Exception) { null }
    }
    LazyColumn(Modifier.fillMaxSize(), contentPadding = v2Pad(), verticalArrangement = Arrangement.spacedBy(14.dp)) {
        item { BackHead(t.alerts, null, onBack = { nav.back() }) }
        item {
            val labels = if (t.ar) listOf("الكل", "الكهربا", "الأجهزة", "المخارج") else listOf("All", "Power", "Appliances", "Outlets")
            // A chip's index is the filter value it sets.
            LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) { items(labels.size) { i -> FilterChip2(labels[i], filter == i) { filter = i } } }
        }
        // Shown when the chosen filter leaves no alerts, not only when there are none at all.
        if (shown.isEmpty()) item {
            Card2 {
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
                    Tile(DevIc.check, T.chargeTint, T.chargeInk)
                    Txt(t.noAlerts, 13.sp, color = T.dim, lineHeight = 20.sp)
                }
            }
        }
        // The null day gets the key "dnull", which stays unique because only one null group
        // exists.
        byDay.forEach { (day, alerts) ->
            item(key = "d$day") {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Uses the system zone, the same zone the alerts were bucketed in, so "today"
                    // lines up with the groups.
                    val today = LocalDate.now()
                    // Older days print as day/month, e.g. the 5th of March shows "5/3".
                    val head = when (day) {
                        today -> s2.today
                        today.minusDays(1) -> s2.yesterday
                        null -> "—"
                        else -> day.format(DateTimeFormatter.ofPattern("d/M"))
                    }
                    Txt(head, 13.sp, FontWeight.Medium, T.dim)
                    ListCard(Modifier, 22.dp) {
                        // Separators go between rows only, never before the first.
                        alerts.forEachIndexed { i, a -> if (i > 0) Sep(); AlertRow(a, nav) }
                    }
                }
            }
        }
    }
}

/** An alert's tile by kind: back to normal in green, power trouble in red, appliances in the accent, outlets plain. */
private fun alertLook(kind: String): Triple<ImageVector, Color, Color> = when (kind) {
    "strip_online", "hub_online", "recovered" -> Triple(DevIc.check, T.chargeTint, T.chargeInk)
    in POWER_KINDS -> Triple(DevIc.warn, T.dangerTint, V2.cutInk)
    in HEALTH_KINDS -> Triple(DevIc.heart, T.accentTint, T.accentInk)
    else -> Triple(Ic.Plug, T.ground, V2.body)
}

@Composable
private fun AlertRow(a: AlertItem, nav: Nav) {
    val t = str()
    val home = Store.home
    // Tile icon, background and foreground colour, chosen by kind.
    val (icon, bg, fg) = alertLook(a.kind)
    // A row can say where it happened, not just what — the strip, or the
    // device on the outlet when the alert names one.
    val strip = home.strips.firstOrNull { it.id == a.stripId }
    // Found only when the alert's strip exists and it names an outlet; takes the first device
    // recorded on that outlet.
    val deviceOnOutlet = strip?.let { a.outlet?.let { o -> home.devicesOn(it.id).firstOrNull { d -> d.outlet == o } } }
    // What you can DO about it, when there is something to do.
    val act: Pair<String, () -> Unit>? = when (a.kind) {
        "appliance_strain" -> {
            val ar = t.ar
            val label = if (ar) "شوف التفاصيل" else "See details"
            // Goes to that device's health page when the outlet's device is known, else to the
            // general health screen.
            label to { if (deviceOnOutlet != null) nav.go(Route.HealthOne(deviceOnOutlet.id)) else nav.go(Route.Health) }
        }
        "power_cut" -> {
            val ar = t.ar
            (if (ar) "سجل الانقطاع" else "The cut log") to { nav.root(Route.Power) }
        }
        "new_device", "device_changed" -> {
            val ar = t.ar
            // Needs both a known strip and an outlet; without either, the result is null and no
            // button shows.
            strip?.let { s -> a.outlet?.let { o -> (if (ar) "سمّي الجهاز" else "Name the device") to {
                nav.go(Route.Pick(s.id, o, deviceOnOutlet?.id))
            } } }
        }
        "hub_offline" -> {
            // Offline hub alerts lead to the hub screen.
            val ar = t.ar; (if (ar) "سيرفر البيت" else "Home server") to { nav.go(Route.Hub) }
        }
        else -> strip?.let { s -> (if (t.ar) "افتح المشترك" else "Open the strip") to { nav.go(Route.StripR(s.id)) } }
    }
    Row(Modifier.fillMaxWidth().padding(14.dp), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
        Tile(icon, bg, fg)
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(3.dp)) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                Txt(t.alertTitle(a.kind), 14.sp, FontWeight.SemiBold, modifier = Modifier.weight(1f))
                // Time of the alert in 12-hour form, beside the title.
                Txt(clock12(a.at, t.ar), 11.sp, color = T.muted, maxLines = 1)
            }
            // Location priority: the outlet's device, then the strip label, then the home hub when
            // a gateway id is present, otherwise nothing.
            val where = deviceOnOutlet?.title(t.ar) ?: strip?.let { Store.stripLabel(it, t) }
                ?: if (a.gatewayId.isNotBlank()) (t.homeHub) else null
            // A null location is dropped, so the body stands alone without a leading separator.
            Txt(listOfNotNull(where, t.alertBody(a)).joinToString(" · "), 13.sp, color = V2.body, lineHeight = 20.sp)
            // The action pill is drawn only when the kind offers something to do.
            act?.let { (label, go) ->
                Box(Modifier.padding(top = 4.dp).height(34.dp).clip(CircleShape).background(T.ground)
                    .clickable(role = Role.Button) { go() }.padding(horizontal = 14.dp), contentAlignment = Alignment.Center) {
                    Txt(label, 12.sp, FontWeight.SemiBold)
                }
            }
        }
    }
}

/**
 * Banner shown in the scene editor while any heating device is set to turn on.
 */
@Composable
fun HeatWarning() {
    val t = str()
    Row(Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp)).background(T.dangerTint).padding(12.dp), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
        Icon(DevIc.warn, null, Modifier.size(18.dp), V2.cutInk)
        Txt(t.heatWarning, 12.sp, color = V2.cutInk, lineHeight = 18.sp)
    }
}
