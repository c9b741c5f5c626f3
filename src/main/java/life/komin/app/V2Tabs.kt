/*
 * Builds several Compose screens: prayer-time and clock schedules, power-line voltage with outage
 * history, appliance health, and family sharing of the home. Each screen keeps its own UI state in
 * `remember` holders. Loads run in `LaunchedEffect` blocks against `Api2`, and writes go through
 * `Store.act` or `familyScreenAct`. Large screens split their lazy-list body into plain helper
 * functions that take the `LazyListScope` and the state holders, so the parent owns the state and
 * the helpers only read it or write into it. Shared formatters at the top and bottom turn ISO
 * timestamps, `HH:mm` strings and weekday bit masks into the localised text the rows show.
 */
package life.komin.app

import androidx.compose.runtime.Composable
import java.time.LocalDate
import java.time.LocalTime
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.time.format.TextStyle
import java.util.Locale
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalContext
import androidx.compose.foundation.Canvas
import android.content.Context
import android.content.Intent
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Spacer
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshots.SnapshotStateMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Switch
import androidx.compose.material3.TextField
import androidx.compose.ui.text.style.TextOverflow

// ---- Salat: prayer times ---------------------------------------------------

private val ANCHORS = listOf("fajr", "sunrise", "dhuhr", "asr", "maghrib", "isha")

/** Parses an ISO offset timestamp into the system zone, or null if it can't be parsed. */
private fun zoned(iso: String): ZonedDateTime? {
    // `OffsetDateTime.parse` needs an explicit offset, so a bare local timestamp yields null as
    // well. The instant is kept and only the wall clock moves: a value ending in +03:00, viewed in
    // a +02:00 system zone, reads one hour earlier.
    return try { OffsetDateTime.parse(iso).atZoneSameInstant(ZoneId.systemDefault()) } catch (_: Exception) { null }
}

/** Format an ISO timestamp as a 12-hour clock time, localised (am/pm or ص/م). */
fun clock12(iso: String, ar: Boolean): String {
    // When parsing fails, `take(16).takeLast(5)` keeps characters 12–16, which is the `HH:mm` part
    // of a `yyyy-MM-ddTHH:mm` string. A string shorter than 16 characters gives its last five (or
    // fewer) characters instead.
    val zdt = zoned(iso) ?: return iso.take(16).takeLast(5)
    return clock12(zdt.toLocalTime(), ar)
}

/** Format a [LocalTime] as a 12-hour clock time, localised (am/pm or ص/م). */
fun clock12(t: LocalTime, ar: Boolean): String {
    // Maps 0–23 onto 1–12: hour 0 gives 12 am, 12 gives 12 pm, 13 gives 1 pm. The suffix depends
    // on the 24-hour value, not on `h`.
    var h = t.hour % 12
    if (h == 0) h = 12
    // Minutes are zero-padded but hours are not, so 09:05 prints as "9:05 am".
    val m = "%02d".format(t.minute)
    val suf = if (t.hour < 12) (if (ar) "ص" else "am") else (if (ar) "م" else "pm")
    return "$h:$m $suf"
}

/** Human day label: Today / Yesterday / weekday name / date. */
@Composable
private fun dayWord(iso: String): String {
    // The label is in the app language; only the weekday branch needs an explicit `Locale`,
    // because the other words come from the string tables.
    val ar = str().ar
    val s = str2()
    // Both dates are compared as calendar days in the system zone, so an outage at 23:50 yesterday
    // still reads as yesterday.
    val zdt = zoned(iso) ?: return ""
    val date = zdt.toLocalDate()
    val today = LocalDate.now()
    return when {
        date == today -> s.today
        date == today.minusDays(1) -> s.yesterday
        // The difference is signed, so any date after today also lands in this branch and shows a
        // weekday name. Three days back gives a weekday; eight days back falls through to an
        // unpadded day/month.
        today.toEpochDay() - date.toEpochDay() < 7 ->
            date.dayOfWeek.getDisplayName(TextStyle.FULL, if (ar) Locale.forLanguageTag("ar-EG") else Locale.ENGLISH)
        else -> date.format(DateTimeFormatter.ofPattern("d/M"))
    }
}

/** Prayer schedules screen: today's times and the list of schedules. */
@Composable
fun SchedulesScreen(nav: Nav, say: (String) -> Unit) {
    // Two string tables are read. `s` supplies the Arabic flag and the clock suffixes, and `l`
    // supplies this screen's labels and prayer names.
    val s = str()
    val l = str2()
    // May be null until prayer times are available; the times strip below is skipped until then.
    val day = rememberPrayerTimes()
    // With no remote data the schedule list is empty, and the card shows the "no times" message
    // instead.
    val schedules = Store.remote?.schedules.orEmpty()
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = v2Pad(),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        item {
            RootHead(l.timesTitle, l.timesSub)
        }
        // The times strip is added only when a day was computed and holds at least one time;
        // anchors missing from the map still get a column with a dash.
        if (day != null && day.times.isNotEmpty()) {
            item {
                // Equal-width columns so all six times + names line up in one row.
                Row(
                    Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(22.dp))
                        .background(T.card)
                        .padding(horizontal = 6.dp, vertical = 10.dp),
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // Columns follow the fixed `ANCHORS` order, not the map order. The one equal
                    // to `day.next` is drawn inverted so the upcoming prayer stands out.
                    ANCHORS.forEach { anchor ->
                        val isNext = anchor == day.next
                        Column(
                            Modifier
                                .weight(1f)
                                .clip(RoundedCornerShape(14.dp))
                                .background(if (isNext) T.ink else Color.Transparent)
                                .padding(horizontal = 0.dp, vertical = 8.dp),
                            horizontalAlignment = Alignment.CenterHorizontally,
                            verticalArrangement = Arrangement.spacedBy(2.dp),
                        ) {
                            // `maxLines = 1` keeps every column the same height even when a long
                            // prayer name is cut.
                            Txt(l.prayer(anchor), 11.sp, color = if (isNext) T.onInk else T.fg, maxLines = 1)
                            // Stored times are `HH:mm` strings. "17:45" becomes "5:45 pm" and
                            // `substringBefore(' ')` drops the suffix to fit the narrow column. A
                            // string `LocalTime` rejects is shown as stored.
                            Num(
                                day.times[anchor]?.let { t ->
                                    runCatching {
                                        // The suffix is dropped because the narrow column leaves
                                        // no room for it; the prayer name above already places the
                                        // time in the day.
                                        clock12(LocalTime.parse(t), s.ar).substringBefore(' ')
                                    }.getOrDefault(t)
                                } ?: "—",
                                12.sp, FontWeight.SemiBold,
                                color = if (isNext) T.onInk else T.fg,
                            )
                        }
                    }
                }
            }
        }
        item {
            ListCard {
                // The empty message and the loop share one card, so an empty list still draws the
                // card with its message.
                if (schedules.isEmpty()) Txt(l.noTimes, 13.sp, color = T.dim, modifier = Modifier.padding(16.dp))
                // A separator goes before every row except the first.
                schedules.forEachIndexed { i, sc ->
                    if (i > 0) Sep()
                    // Rows use the private two-argument `ScheduleRow` overload.
                    ScheduleRow(sc, say)
                }
            }
        }
        // `NewScheduleCard` is a `ColumnScope` extension, so it is wrapped in a `Column` to get a
        // receiver. `hasLocation` is false whenever remote data or its settings are absent.
        item { Column { NewScheduleCard(l, Store.home, Store.remote?.settings?.hasLocation == true, say, s) } }
    }
}

/**
 * One expandable row per schedule: a title naming what fires, a subtitle naming when, an enable
 * switch for daily schedules, and a remove button once tapped open.
 */
@Composable
private fun ScheduleRow(sc: Schedule, say: (String) -> Unit) {
    val str = str()
    val s = str2()
    val home = Store.home

    // Ids with no matching device in the home are dropped without a placeholder, so a schedule
    // whose devices were all removed shows "—".
    val devices = sc.deviceIds.mapNotNull { home.device(it) }
    // Scene schedules are matched by id against the remote scene list; a missing scene falls back
    // to the device-based name.
    val scene = sc.sceneId?.let { Store.remote?.scenes?.firstOrNull { x -> x.id == it } }
    // scene title, or the touched devices' titles joined
    val name = scene?.let { str.sceneTitle(it.key, it.name) }
        ?: devices.joinToString("، ") { it.title(str.ar) }.ifBlank { "—" }

    // Device schedules append an action word. `doWhat[0]` is used only when `on` is exactly true;
    // false or null both pick `doWhat[1]`. Scene titles stand alone.
    val title = if (scene == null) name + " " + (if (sc.on == true) s.doWhat[0] else s.doWhat[1])
    else name

    // Three cases in order: a one-shot "once" timer with its run instant, a sun-anchored schedule
    // with its offset and days, or a plain clock time such as "19:30", which reads "7:30 pm · "
    // followed by the days label.
    val sub = if (sc.type == "once") s.timerLabel + " · " + (sc.runAt?.let { clock12(it, str.ar) } ?: "—")
    else if (sc.sun != null) s.anchorPhrase(sc.sun, sc.offsetMin) + " · " + str.daysLabel(sc.days)
    else str.daysLabel(sc.days).let {
        val t = sc.time?.let {
            runCatching { clock12(LocalTime.parse(it), str.ar) }.getOrDefault(it)
        } ?: "—"
        "$t · $it"
    }

    // Keyed on the schedule id, so if the list shifts and this slot shows a different schedule,
    // the row starts collapsed again.
    var expanded by remember(sc.id) { mutableStateOf(false) }
    Column {
        Row(Modifier.fillMaxWidth()
            .clickable(role = Role.Button) { expanded = !expanded }
            .padding(horizontal = 16.dp, vertical = 14.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically) {
            // The first device's type picks the tile for device schedules. Scene schedules, and
            // schedules whose devices all vanished, fall back to a generic tile with the scene
            // icon or a clock.
            val type = devices.firstOrNull()?.type
            if (type != null && scene == null) {
                DeviceTypeTile(type, 40.dp, 12.dp)
            } else {
                Tile(if (scene != null) sceneIcon(scene.icon) else DevIc.clock, T.accentTint,
                    T.accentInk)
            }
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                Txt(title, 14.sp, FontWeight.SemiBold, maxLines = 2)
                Txt(sub, 12.sp, color = T.dim)
            }
            // Only "daily" schedules get the toggle; one-shot timers and other types show no
            // switch.
            if (sc.type == "daily") {
                // The switch label reuses the row title, so the switch is announced with the same
                // text the row shows.
                Switch2(sc.enabled, { Store.act(say) { updateScheduleEnabled(sc, it) } }, label = title)
            }
        }
        if (expanded) {
            Box(Modifier.padding(start = 16.dp, end = 16.dp, bottom = 12.dp)) {
                // The remove action appears only while the row is expanded, so deleting needs two
                // taps.
                LineButton(s.remove, { Store.act(say) { removeSchedule(sc) } }, height = 44.dp,
                    color = T.danger, icon = Ic.trash)
            }
        }
    }
}

/* ─────────────────────────────────────────────────────────────────────────
 *  SIMPLE FORMS — Add device · Add automation · Add group · Settings
 * ───────────────────────────────────────────────────────────────────────── */

@Composable
private fun ColumnScope.NewScheduleCard(
    s: S2, model: HomeModel, hasLocation: Boolean, say: (String) -> Unit,
    str: Str,
) {
    // Keyed on the device list, so whenever that list changes the selection falls back to its
    // first device (or null when empty).
    var selectedDevice by remember(model.devices) {
        mutableStateOf(model.devices.firstOrNull()?.id)
    }
    // An id that no longer resolves gives a null device. Then `heats` is false and the summary
    // shows a dash.
    val device = selectedDevice?.let { model.device(it) }
    val heats = device?.type?.heats == true
    // Index 0 is the first `doWhat` label. The summary treats 0 as turning on, matching
    // `ScheduleRow`, which shows `doWhat[0]` for `on == true`.
    val modeIndex = remember { mutableIntStateOf(0) }
    // Holds either "clock" or one of the six `ANCHORS` names; the same string goes to
    // `anchorPhrase` and to the save call.
    val timeMode = remember { mutableStateOf("clock") }
    val clockText = remember { mutableStateOf("12:00") }
    val offsetMinutes = remember { mutableIntStateOf(0) }
    // 0x7F sets the seven low bits, one per weekday, so a new schedule starts on every day.
    val dayMask = remember { mutableIntStateOf(0x7F) }

    Card2 {
        Txt(s.newTime, 15.sp, FontWeight.SemiBold)
        Txt(s.which, 12.sp, color = T.dim)
        // Device chips scroll horizontally and are keyed by id, so a chip keeps its state when the
        // list reorders.
        LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            items(model.devices, key = { it.id }) { d ->
                val on = d.id == selectedDevice
                InkBadge(
                    name = d.title(str.ar), color = if (on) T.ink else T.fg, size = 11.sp,
                    horizontal = 12.dp, vertical = 5.dp,
                    background = if (on) T.ink.copy(alpha = 0.08f) else T.ground,
                    border = if (on) T.ink.copy(alpha = 0.28f) else T.line,
                    onClick = { selectedDevice = d.id },
                )
            }
        }
        // Switches between the two actions in `s.doWhat`.
        Seg2(s.doWhat, modeIndex.intValue, { modeIndex.intValue = it })
        Txt(s.with, 12.sp, color = T.dim)
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            // Time picker: fixed clock chip + the six prayer anchors.
            Chip2(s.fixedTime, timeMode.value == "clock", { timeMode.value = "clock" })
            ANCHORS.forEach { a ->
                Chip2(s.prayer(a), timeMode.value == a, { timeMode.value = a })
            }
        }
        // The clock text field and the anchor offset chips take turns, but both values stay in
        // memory, so switching back restores the earlier entry.
        if (timeMode.value == "clock") {
            // Clock field keeps only digits and ':' (at most "HH:mm").
            Field2(
                value = clockText.value,
                onValueChange = { raw -> clockText.value = raw.filter { it.isDigit() || it == ':' }.take(5) },
                label = s.atTime,
                keyboardType = KeyboardType.Number,
                height = 48.dp,
            )
        } else {
            // This is only a warning; the save button stays enabled and the request is still sent
            // without a location.
            if (!hasLocation) Txt(s.needLocation, 12.sp, color = T.danger)
            Txt(s.exactly, 12.sp, color = T.dim)
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                // Offsets are in minutes relative to the chosen anchor; the selected value is read
                // back by the summary and by the save call.
                listOf(-30, -15, 0, 15, 120).forEach { v ->
                    Chip2(s.offsetLabel(v), offsetMinutes.intValue == v, { offsetMinutes.intValue = v })
                }
            }
        }
        Txt(s.repeat, 12.sp, color = T.dim)
        Row(
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Evenly weighted day cells; each bit of the mask is one weekday.
            str.weekdays.forEachIndexed { i, wd ->
                val on = dayMask.intValue and (1 shl i) != 0
                // Tapping XORs the day's bit. With the default 0x7F, tapping index 2 gives 0x7B;
                // tapping it again restores 0x7F. Nothing stops the mask from reaching 0.
                Box(
                    modifier = Modifier.weight(1f).height(40.dp).clip(RoundedCornerShape(12.dp))
                        .background(if (on) T.ink else T.ground)
                        .clickable(role = Role.Checkbox) { dayMask.intValue = dayMask.intValue xor (1 shl i) },
                    contentAlignment = Alignment.Center,
                ) {
                    // Selected days are drawn in the inverted ink colours, unselected ones on the
                    // ground colour.
                    Txt(wd, 12.sp, FontWeight.SemiBold, color = if (on) T.onInk else T.fg, maxLines = 1)
                }
            }
        }

        // Shown only for a heating device with action index 0.
        if (heats && modeIndex.intValue == 0) HeatWarning()

        // Summary sentence: device, action, time and days.
        Row(Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp)).background(T.ground).padding(horizontal = 14.dp, vertical = 12.dp)) {
            // Built from the same state as the save. A full mask reads as every day, any other
            // mask goes through `daysLabel`. An unparsable clock entry such as "25:00" is echoed
            // as typed instead of being formatted.
            Txt((device?.title(str.ar) ?: "\u2014") + " " + s.sentence(modeIndex.intValue == 0,
                if (timeMode.value == "clock") "${if (str.ar) "\u0627\u0644\u0633\u0627\u0639\u0629" else "at"} ${runCatching { clock12(LocalTime.parse(clockText.value), str.ar) }.getOrDefault(clockText.value)}"
                else s.anchorPhrase(timeMode.value, offsetMinutes.intValue), if (dayMask.intValue == 0x7F) s.everyDay else str.daysLabel(dayMask.intValue)
            ), 14.sp, lineHeight = 22.sp)
        }

        // Enabling depends only on a selected device; a time that doesn't parse is refused on save
        // (submitSchedule).
        InkButton(s.saveTime, { submitSchedule(runCatching { LocalTime.parse(clockText.value) }.isSuccess, say, str,
            mutableStateOf(selectedDevice), timeMode, clockText, modeIndex, offsetMinutes, dayMask) }, enabled = selectedDevice != null, height = 52.dp)
    }
}

/**
 * Sets the trigger-kind holder to the given value.
 */
private fun setKind(value: String, kind: MutableState<String>) {
    kind.value = value
}

/**
 * Sets the selection index holder to the given index.
 */
private fun setSelection(index: Int, selection: MutableIntState) {
    selection.intValue = index
}

// Flips one weekday bit; a change that would leave no day selected is ignored.
private fun toggleWorkday(day: Int, workdays: MutableIntState) {
    val mask = (1 shl day) xor workdays.intValue
    if (mask != 0) {
        workdays.intValue = mask
    }
}

/**
 * Takes the state holders themselves, not their values, and hands the relevant ones on to the
 * schedule calls.
 */
private fun submitSchedule(
    timeOk: Boolean,
    say: (String) -> Unit,
    s: Str,
    target: MutableState<String?>,
    kind: MutableState<String>,
    clock: MutableState<String>,
    selection: MutableIntState,
    offsetMinutes: MutableIntState,
    workdays: MutableIntState,
) {
    // With no device selected, returns without a message; the button's `enabled` flag normally
    // keeps this from being reached.
    val id = target.value ?: return
    // Branches on `kind`: a clock schedule must have a valid time, while an anchor schedule skips
    // the time check.
    if (kind.value == "clock") {
        // Only clock schedules check the time; other kinds (an anchor) save the anchor and its
        // offset instead of the clock.
        if (!timeOk) {
            // The bad-time message is said before any request, so an invalid clock never reaches
            // `Store.act`.
            say(s.badTime)
            return
        }
        // Clock and anchor schedules go to two different calls, both taking the day mask and the
        // action index. `scheduleSaved` is the message passed along for the result.
        Store.act(say, s.scheduleSaved) {
            newScheduleAddDaily(id, clock, workdays, selection)
        }
    } else {
        Store.act(say, s.scheduleSaved) {
            newScheduleAddSunDaily(id, kind, offsetMinutes, workdays, selection)
        }
    }
}

@Composable
fun PowerScreen(nav: Nav) {
    // Power screen: one day's voltage summary, a period picker, the interruptions for that period,
    // and a button that exports everything loaded into a complaint PDF.
    val s = str2()
    // The Android context is captured here because the PDF export runs from a click handler,
    // outside composition.
    val context = LocalContext.current
    // 0 today · 1 last week · 2 last month — the default is a week.
    val tabState = remember { mutableIntStateOf(1) }
    // Null means the day has not loaded yet, which the chart card shows as loading.
    val dayState = remember { mutableStateOf<PowerDay?>(null) }
    // Filled only the first time the month tab is opened; afterwards it stays set for the life of
    // this screen.
    val monthState = remember { mutableStateOf<List<VoltDay>?>(null) }
    // Only a failure of the main day load lands here; interruption and weekly fetch errors are
    // swallowed.
    val errState = remember { mutableStateOf<CloudException?>(null) }
    // Interruptions are loaded for the window the current tab asks for.
    val cutsState = remember { mutableStateOf<Outages?>(null) }

    // Load the day's power data. The monthly voltage series is fetched only when the
    // month tab is shown (see the interruptions effect).
    LaunchedEffect(Unit) {
        // Keyed on `Unit`, so this runs once each time the screen enters composition.
        try {
            // With no argument, this call supplies both the day buckets and the week list used by
            // tabs 0 and 1.
            dayState.value = Api2.power()
        } catch (e: CloudException) {
            errState.value = e
        }
    }

    // Reading `tab` here makes the second effect restart on every change; `LaunchedEffect` cancels
    // the previous run, so a slow fetch for an old window can't overwrite a newer one.
    val tab by tabState
    // The interruption feed for the selected window.
    LaunchedEffect(tab) {
        // Cleared first so the interruption list reads "loading" and the power-cut tile shows a
        // dash while the new window loads.
        cutsState.value = null
        try {
            // Tab index to days of history: 0 gives 1, 1 gives 7, and 2 (or any other index) gives
            // 30.
            val days = when (tab) {
                0 -> 1
                1 -> 7
                else -> 30
            }
            // On failure `cutsState` stays null, so the list keeps showing loading and the tile
            // keeps its dash.
            cutsState.value = Api2.outages(days)
        } catch (e: CloudException) {
            // The interruptions stay unloaded.
        }
        // The monthly voltage chart stitches the last four weekly snapshots together,
        // so it's only paid for when it's shown.
        if (tab == 2 && monthState.value == null && errState.value == null) {
            // Skipped when the day load failed, because the card would only show that error.
            val all = mutableListOf<VoltDay>()
            // Asks for the weeks ending 21, 14, 7 and 0 days before today and appends each one's
            // `week` list.
            for (d in listOf(21L, 14L, 7L, 0L)) {
                try {
                    all += Api2.power(LocalDate.now().minusDays(d).toString()).week
                } catch (e: CloudException) {
                    // One missing week mustn't lose the others.
                }
            }
            // Consecutive weeks can report the same date, so rows are de-duplicated by date before
            // sorting and trimming to 30. If every fetch fails this stores an empty list, which is
            // not null, so it is not retried.
            monthState.value = all.distinctBy { it.date }.sortedBy { it.date }.takeLast(30)
        }
    }

    val day = dayState.value
    // These fallbacks apply until the day arrives; the band, the "dropped under" tile and the
    // chart all use the same pair.
    val low = day?.low ?: 200
    val high = day?.high ?: 240
    // Read through a delegate so the bottom button recomposes when interruptions arrive.
    val outages by cutsState

    // The list takes the remaining height, so the optional action bar stays pinned at the bottom.
    Column(Modifier.fillMaxSize(), Arrangement.Top, Alignment.Start) {
        LazyColumn(
            Modifier.weight(1f),
            contentPadding = v2Pad(24.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            // Passes the holders themselves so the helper can read the current period and the
            // period picker can write the tab back.
            powerScreenItems(day, s, tabState, errState, nav, monthState, low, high, cutsState, this)
        }

        // The export needs at least one of the two sources; the month series is passed as it is,
        // possibly null.
        if (day != null || outages != null) {
            BottomAction {
                InkButton(
                    s.complaintPdf,
                    {
                        // Takes whatever is loaded at tap time, including the month series if that
                        // tab was opened.
                        ComplaintPdf.share(context, day, monthState.value, outages, s)
                    },
                    icon = DevIc.download,
                )
            }
        }
    }
}

/**
 * Builds every lazy item of the power screen from the holders owned by `PowerScreen`; the items'
 * content lambdas are the composable parts.
 */
private fun powerScreenItems(
    day: PowerDay?,
    s: S2,
    periodIdx: MutableIntState,
    error: MutableState<CloudException?>,
    nav: Nav,
    monthDays: MutableState<List<VoltDay>?>,
    low: Int,
    high: Int,
    outages: MutableState<Outages?>,
    lazyListScope: LazyListScope,
) {
        // The header and period picker come first, so they remain even when a plan error ends the
        // list below.
        lazyListScope.item { RootHead(s.powerTitle, s.powerSub) }
        lazyListScope.item {
            // Writing the index here changes `tabState` in `PowerScreen` and restarts its
            // interruption effect.
            Seg2(s.periods, periodIdx.intValue, { periodIdx.intValue = it }, color = T.line)
        }
        // Read once here and handed to the chart card, so the card can show non-plan errors in
        // place of the chart.
        val e = error.value
        // An error that `needsPlan` recognises replaces the chart, tiles and lists with the plan
        // notice; the early return adds nothing after it.
        if (e != null && Api2.needsPlan(e) != null) { lazyListScope.item { NotInPlan(nav) }; return }
        // Each row is (time or date, average, min). 0 uses the day's buckets, 1 the day's week,
        // and any other index uses monthDays.
        val sum = when (periodIdx.intValue) {
            // For buckets without an average, the midpoint of min and max is used: min 210 and max
            // 230 give 220.0. The first element is the bucket's time label.
            0 -> (day?.buckets.orEmpty()).map { Triple(it.at, (it.avg ?: (it.min + it.max) / 2.0), it.min) }
            // The week and month rows both take their numbers from each day's summary, so they
            // differ only in which list they read.
            1 -> (day?.week.orEmpty()).map { Triple(it.date, it.summary.avg, it.summary.min) }
            else -> (monthDays.value.orEmpty()).map { Triple(it.date, it.summary.avg, it.summary.min) }
        }
        // The chart card gets the same rows as the tiles, so both always describe the same period.
        lazyListScope.item {
            Card2 {
            powerScreenCardContent(s, day, e, sum, low, high, periodIdx, this)
        }
        }
        lazyListScope.item {
        // Summary tiles.
        val vals = sum.mapNotNull { it.third }
        // Period 0 passes per-bucket below-threshold flags to runs, and the tile reads as times;
        // other periods count days whose min is below low.
        val runs = if (periodIdx.intValue == 0) {
            // A missing min counts as 999.0, so it is below the threshold only when low exceeds
            // 999.
            val below = sum.map { (it.third ?: 999.0) < low }
            // Counts dips rather than low buckets: flags [false, true, true, false, true] give 2.
            runs(below)
        } else sum.count { (it.third ?: 999.0) < low }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The count turns the cut colour as soon as one dip or low day is found. The subline
            // shows the lowest minimum truncated, so 187.9 prints as 187.
            StatTile(
                s.droppedUnder(low),
                if (periodIdx.intValue == 0) s.times(runs) else s.days(runs),
                modifier = Modifier.weight(1f),
                subline = vals.minOrNull()?.let { m -> s.lowest(m.toInt()) },
                numColor = if (runs > 0) V2.cutInk else T.dim,
                big = true,
            )
            // Null while loading or after a failed fetch, which shows a dash with no subline; a
            // loaded zero shows zero with no total time.
            val out = outages.value
            StatTile(
                s.powerCut,
                out?.let { o -> s.times(o.count) } ?: "—",
                modifier = Modifier.weight(1f),
                subline = out?.takeIf { it.count > 0 }?.let { o -> s.totalTime(s.duration(o.totalMinutes)) },
                big = true,
            )
        }
        }
        lazyListScope.item {
        // Recent outages, at most 20 rows.
        ListCard {
            // The title sits above the separator-led rows, so every outage row, including the
            // first, gets a divider above it.
            Txt(s.lastCuts, 15.sp, FontWeight.SemiBold, modifier = Modifier.padding(start = 16.dp, end = 16.dp, top = 14.dp, bottom = 6.dp))
            // A null feed and an empty feed both draw no rows; the message below tells them apart.
            val list = outages.value?.list.orEmpty()
            if (list.isEmpty()) {
                // A null feed means loading, and an empty loaded feed means there were no cuts.
                Sep(); Txt(if (outages.value == null) s.loading else s.noCuts, 13.sp, color = T.dim,
                    modifier = Modifier.padding(16.dp))
            }
            list.take(20).forEach { e ->
                Sep(); CutRow2(e)
            }
        }
        }
    lazyListScope.item {
        // Links to the health screen and the monthly report.
        ListCard(Modifier.padding(bottom = 22.dp)) {
            // Two fixed links sit at the end regardless of what loaded above; they navigate to the
            // health list and the monthly report.
            LinkRow2(s.appHealth, null, DevIc.heart, T.dangerTint, V2.cutInk) { nav.go(Route.Health) }
            Sep()
            LinkRow2(s.monthReport, null, Ic.trend, T.chargeTint, T.chargeInk) { nav.go(Route.Report) }
        }
    }

}

/**
 * Draws the top of an appliance's detail card: a headline state, a one-line reason, and, once
 * learning is over, this week's duty share against the usual one.
 */
@Composable
private fun applianceDetailContent(
    appliance: Appliance,
    learning: Boolean,
    strings: S2,
    harder: Boolean,
    cardScope: ColumnScope,
) {
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        // The heading turns the cut colour only in the "harder" state.
        Txt(strings.itsState, 13.sp, weight = FontWeight.Medium, color = if (harder) V2.cutInk else T.dim)
        // For the headline, "harder" wins over "learning". `applianceDetail` derives both flags
        // from one status string, so at most one of them is true there.
        Txt(
            when {
                harder -> strings.stateHarder
                learning -> strings.stateLearning
                else -> strings.stateOk
            },
            size = 24.sp,
            weight = FontWeight.Bold,
        )
        Txt(
            when {
                // For the explanation the order flips and "learning" is checked first; the
                // starts-often reason gets its own text.
                learning -> strings.learningDays(appliance.learningDaysLeft)
                harder && appliance.reason == "starts_often" -> strings.startsOftenWhy
                harder -> strings.harderWhy
                else -> strings.okWhy
            },
            size = 14.sp, lineHeight = 22.sp,
        )
    }

    // While still learning there is no usual share to compare against.
    if (appliance.dutyNow != null && appliance.dutyUsual != null && !learning) {
        // Both bars share the same track colour, so their lengths can be compared directly.
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row {
                Txt(strings.thisWeek, 13.sp, weight = FontWeight.Medium, modifier = Modifier.weight(1f))
                // Duty is a 0–1 fraction shown as a truncated percentage: 0.456 shows as 45%.
                Num("${(appliance.dutyNow * 100).toInt()}%", 13.sp)
            }
            // The raw fraction is passed to `Bar` without clamping.
            Bar(
                fraction = appliance.dutyNow.toFloat(),
                color = T.fg,
                height = 12.dp,
                track = T.fg.copy(alpha = 0.15f),
            )
            Row {
                Txt(strings.itsUsual, 13.sp, color = if (harder) V2.cutInk else T.dim, modifier = Modifier.weight(1f))
                Num("${(appliance.dutyUsual * 100).toInt()}%", 13.sp)
            }
            // The usual share is drawn fainter than this week's.
            Bar(
                fraction = appliance.dutyUsual.toFloat(),
                color = T.fg.copy(alpha = 0.45f),
                height = 12.dp,
                track = T.fg.copy(alpha = 0.15f),
            )
        }
    }

}

/**
 * Adds a bar chart of per-day duty over the appliance's recorded days, with days well above the
 * usual duty marked red.
 */
fun LazyListScope.applianceDetailDutyChart(appliance: Appliance) {
    item {
        val s = str2()
        Card2 {
            Txt(s.dutyChart, size = 15.sp, weight = FontWeight.SemiBold)
            // Without a usual value, 0.5 is the baseline, so the red threshold becomes 0.575.
            val usual = appliance.dutyUsual ?: 0.5
            Row(
                Modifier.fillMaxWidth().height(110.dp),
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.Bottom,
            ) {
                // Each entry is destructured into a label and a nullable duty, and only the duty
                // is used.
                appliance.days.forEach { (_, duty) ->
                    val frac = (duty ?: 0.0).coerceIn(0.03, 1.0).toFloat()
                    // Days without data are muted; days above 115% of the usual duty are red.
                    Box(
                        Modifier.weight(1f).fillMaxHeight(frac).clip(RoundedCornerShape(6.dp))
                            .background(
                                when {
                                    duty == null -> T.ground
                                    // With a usual duty of 0.4 the threshold is 0.46, so a day at
                                    // 0.5 is red and a day at 0.45 is grey.
                                    duty > usual * 1.15 -> V2.red
                                    else -> T.line2
                                }
                            )
                    )
                }
            }
            // The left label marks the start of the range and the right one today, matching bars
            // laid out in list order.
            Row(Modifier.fillMaxWidth()) {
                Txt(s.twoWeeksAgo, size = 11.sp, color = T.dim, modifier = Modifier.weight(1f))
                Txt(s.today, size = 11.sp, color = T.dim)
            }
        }
    }
}

/**
 * Adds the numbered tips card for the appliance's type, ending with a note that the figures are
 * estimates.
 */
fun LazyListScope.applianceDetailTips(appliance: Appliance) {
    item {
        val s = str2()
        Card2(gap = 4.dp) {
            Txt(s.tryFirst, size = 15.sp, weight = FontWeight.SemiBold, modifier = Modifier.padding(bottom = 6.dp))
            // Tips come from the string table by appliance type and are numbered from 1 in the
            // badge.
            s.tips(appliance.type).forEachIndexed { i, tip ->
                Row(
                    Modifier.padding(vertical = 8.dp),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    Box(
                        Modifier.size(24.dp).clip(CircleShape).background(T.ground),
                        contentAlignment = Alignment.Center
                    ) {
                        Num("${i + 1}", size = 12.sp, weight = FontWeight.SemiBold)
                    }
                    Txt(tip, size = 14.sp, lineHeight = 22.sp)
                }
            }
            // The estimate note closes the card below the last tip.
            Txt(
                s.estimateNote, size = 12.sp, color = T.dim,
                modifier = Modifier.padding(top = 6.dp), lineHeight = 18.sp
            )
        }
    }
}

// Small helpers that read values out of the Compose state holders used by the power screen.
private fun powerScreenIntValue(state: MutableIntState): Int {
    return state.intValue
}
/**
 * Returns the holder's current day value.
 */
private fun powerScreenPowerDay(state: MutableState<PowerDay>): PowerDay {
    return state.value
}
/**
 * Returns the holder's current list of days.
 */
private fun powerScreenVoltDays(state: MutableState<List<VoltDay>>): List<VoltDay> {
    return state.value
}
/**
 * Returns the holder's current error value.
 */
private fun powerScreenError(state: MutableState<CloudException>): CloudException {
    return state.value
}
/**
 * Returns the holder's current outages value.
 */
private fun powerScreenOutages(state: MutableState<Outages>): Outages {
    return state.value
}

/**
 * Each series row is (label, average, minimum). The average forms the line, the minimum only
 * places red dots, and the label is ignored when drawing.
 */
private fun drawVoltLine(
    series: List<Triple<String, Double?, Double?>>,
    high: Int,
    low: Int,
    yMin: Double,
    yMax: Double,
    rtl: Boolean,
    sc: DrawScope,
) {
    val n = series.size
    // Higher voltages map to smaller y, so `yTop` comes from `high` and `yBottom` from `low`, and
    // the band's height is positive when `high` is above `low`.
    val yTop = sc.voltY(yMin, yMax, high.toDouble())
    val yBottom = sc.voltY(yMin, yMax, low.toDouble())
    // band between the two levels + dashed rules at each
    sc.drawRect(
        color = if (Palette.dark) V2.ok.copy(alpha = 0.1f) else V2.okTint,
        topLeft = Offset(0f, yTop),
        size = Size(sc.size.width, yBottom - yTop),
    )
    // Dashes are 10 px drawn and 8 px skipped, in raw pixels rather than dp.
    val dash = PathEffect.dashPathEffect(floatArrayOf(10f, 8f), 0f)
    sc.drawLine(
        V2.okInk.copy(alpha = .35f), Offset(0f, yTop), Offset(sc.size.width, yTop),
        strokeWidth = 2f, pathEffect = dash
    )
    sc.drawLine(
        V2.okInk.copy(alpha = .35f), Offset(0f, yBottom), Offset(sc.size.width, yBottom),
        strokeWidth = 2f, pathEffect = dash
    )

    val path = Path()
    var count = 0
    // Rows with a null average are skipped, so the line joins the neighbouring points straight
    // across a gap, while x positions still count the skipped slots.
    series.forEachIndexed { i, (_, v, _) ->
        if (v != null) {
            val x = sc.voltX(n, rtl, i)
            val y = sc.voltY(yMin, yMax, v)
            // The first non-null point starts the path; every later one draws a segment from the
            // previous point.
            if (count == 0) {
                path.moveTo(x, y)
            } else path.lineTo(x, y)
            count++
        }
    }
    // With a single point the path holds only a move and paints nothing, which is why the dot
    // below is drawn for that case.
    sc.drawPath(
        path, T.accent,
        style = Stroke(width = with(sc) { 3.dp.toPx() }, cap = StrokeCap.Round, join = StrokeJoin.Round)
    )

    // dots: solo point when there is exactly one value, and red for any min below the second level
    if (count == 1) series.forEachIndexed { i, (_, v, _) ->
        if (v != null) sc.drawCircle(
            T.accent,
            radius = with(sc) { 4.dp.toPx() },
            center = Offset(sc.voltX(n, rtl, i), sc.voltY(yMin, yMax, v))
        )
    }
    // A red dot marks each minimum below `low`, placed at the minimum's own height rather than on
    // the average line.
    series.forEachIndexed { i, (_, _, minV) ->
        if (minV != null && minV < low.toDouble())
            sc.drawCircle(
                V2.red, radius = with(sc) { 4.dp.toPx() },
                center = Offset(sc.voltX(n, rtl, i), sc.voltY(yMin, yMax, minV))
            )
    }
}

private fun DrawScope.voltX(n: Int, rtl: Boolean, i: Int): Float {
    // Spreads points evenly from edge to edge: with 5 points on a 400 px canvas, i = 1 sits at
    // 100. A single point is centred. Right-to-left mirrors the position, so 100 becomes 300.
    val x = if (n == 1) size.width / 2f else size.width * i / (n - 1)
    return if (rtl) size.width - x else x
}

/**
 * Linear map where `yMax` is the top edge: with `yMin` 195, `yMax` 245 and height 140, a value of
 * 220 sits halfway, at y = 70.
 */
private fun DrawScope.voltY(yMin: Double, yMax: Double, v: Double): Float =
    (size.height * (1.0 - (v - yMin) / (yMax - yMin))).toFloat()

@Composable
private fun CutRow2(outage: OutageItem) {
    val str = str()
    val s = str2()
    Row(
        Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Box(
            Modifier.size(10.dp).clip(CircleShape).background(V2.red)
        )
        Column(
            verticalArrangement = Arrangement.spacedBy(2.dp),
            modifier = Modifier.weight(1f)
        ) {
            // Both parts come from the start timestamp, for example a day word followed by a
            // 12-hour time.
            Txt(
                "${dayWord(outage.start)} ${clock12(outage.start, str.ar)}", 14.sp, FontWeight.Medium
            )
            // Joins the return time, the strip names and an "estimated start" note with middle
            // dots. Blank strip names and exact starts are dropped from the list rather than shown
            // empty.
            Txt(
                listOfNotNull(
                    s.cameBack(clock12(outage.end, str.ar)),
                    cutPlaces(outage).ifBlank { null },
                    if (outage.startExact) null else str.startEstimated,
                ).joinToString(" · "),
                12.sp, color = T.dim, maxLines = 2
            )
        }
        // The duration is shown in the short minutes form on the right.
        Num(
            s.minShort(outage.minutes), 13.sp, FontWeight.SemiBold
        )
    }
}

/**
 * Health overview: loads the appliance list from the cloud. When [deviceId] is given,
 * the matching appliance is shown in its own card above the list.
 */
@Composable
fun HealthScreen(nav: Nav, deviceId: String? = null) {
    // `strings` supplies the fallback error text and the Arabic flag; `localized` supplies this
    // screen's labels.
    val strings = str()
    val localized = str2()
    val listState = remember { mutableStateOf<List<Appliance>?>(null) }
    val errState = remember { mutableStateOf<CloudException?>(null) }
    // Delegates over the same holders that are later passed down, so the helper reads the values
    // this effect writes.
    var list by listState
    var err by errState
    // Loads once on entry; a failure stores the error and leaves the list null.
    LaunchedEffect(Unit) {
        try { list = Api2.health() } catch (e: CloudException) { err = e }
    }
    // The appliance this screen was opened for, if it is in the loaded list.
    val target = deviceId?.let { id -> list?.firstOrNull { it.deviceId == id } }
    LazyColumn(
        modifier = Modifier.fillMaxSize(), contentPadding = v2Pad(),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        healthScreenItems(target, nav, errState, listState, localized, strings)
    }
}

// Lazy-list body of the health screen: the detail of the selected appliance, or the header
// followed by the plan notice, the error, loading or empty state, or one row per appliance.
private fun LazyListScope.healthScreenItems(
    appliance: Appliance?,
    nav: Nav,
    errorState: MutableState<CloudException?>,
    appliancesState: MutableState<List<Appliance>?>,
    s: S2,
    str: Str,
) {
    // Either one appliance's detail replaces the whole list, or the header is followed by exactly
    // one of: plan notice, error text, loading, empty message, or the list.
    val error = errorState.value
    val appliances = appliancesState.value
    if (appliance != null) {
        applianceDetail(appliance, nav)
    } else {
        item {
            BackHead(s.appHealth, null, onBack = { nav.back() })
        }
        if (error != null && Api2.needsPlan(error) != null) {
            item { NotInPlan(nav) }
        } else if (error != null) {
            item {
                Card2 {
                    // The exception's message is shown as given, with the generic text only when
                    // the message is null.
                    Txt(
                        error.message ?: str.somethingWrong,
                        13.sp,
                        color = T.dim
                    )
                }
            }
        } else if (appliances == null) {
            item {
                Card2 { Txt(s.loading, 13.sp, color = T.dim) }
            }
        } else if (appliances.isEmpty()) {
            item {
                Card2 {
                    Txt(s.noAppliances, 13.sp, color = T.dim, lineHeight = 20.sp)
                }
            }
        } else {
            item {
                ListCard {
                    appliances.forEachIndexed { i, a ->
                        if (i > 0) Sep()
                        // Returns the status label and its colour together; both go into the
                        // subtitle line.
                        val (h, d) = healthState(a)
                        // Remembered per nav and appliance so each row keeps the same click lambda
                        // across recompositions.
                        val open = remember(nav, a) {
                            { nav.go(Route.HealthOne(a.deviceId)) }
                        }
                        Row(
                            Modifier.fillMaxWidth().clickable(
                                role = Role.Button,
                                onClick = open
                            ).padding(14.dp),
                            horizontalArrangement = Arrangement.spacedBy(12.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            DeviceTypeTile(a.type)
                            Column(
                                Modifier.weight(1f),
                                verticalArrangement = Arrangement.spacedBy(2.dp)
                            ) {
                                // An unnamed appliance shows its type label in the app language.
                                Txt(a.name.ifBlank { a.type.label(str.ar) }, weight = FontWeight.SemiBold, size = 15.sp, maxLines = 1)
                                // The room is left out when null, so the line may be just the
                                // status.
                                Txt(
                                    listOfNotNull(h, a.room).joinToString(" \u00b7 "),
                                    12.sp,
                                    color = d,
                                    maxLines = 1
                                )
                            }
                            Icon(Ic.forward, null, Modifier.size(18.dp), V2.hint)
                        }
                    }
                }
            }
        }
    }
}

// ── health ───────────────────────────────────────────────────────────────────

@Composable
private fun healthState(a: Appliance): Pair<String, Color> {
    // Any status other than the two named ones, including an unknown value, reads as OK in the OK
    // colour.
    val s = str2()
    return when (a.status) {
        "working_harder" -> s.stateHarder to T.danger
        "learning" -> s.stateLearning to T.dim
        else -> s.stateOk to V2.ok
    }
}

/**
 * Lays out the full detail page: a back header naming the outlet, the state card, the duty chart
 * when there are day rows, and the tips.
 */
private fun LazyListScope.applianceDetail(a: Appliance, nav: Nav) {
    item {
        val s = str(); val s2 = str2()
        // The appliance is tied to a home device by id; the strip is looked up through that
        // device's `stripId`.
        val outlet = Store.home.device(a.deviceId)
        val strip = outlet?.let { Store.home.strip(it.stripId) }
        val name = a.name.ifBlank { a.type.label(s.ar) }
        // The strip is only looked up when the device exists
        val sub = strip?.let { s2.stripOutlet(stripTitle(it), outlet!!.outlet) } ?: a.room
        BackHead(name, sub, { nav.back() })
    }
    item {
        val s2 = str2()
        // Both flags come from the single status string, so at most one is true.
        val learning = a.status == "learning"; val alert = a.status == "working_harder"
        // An alert gets the danger tint behind the whole card.
        Card2(bg = if (alert) T.dangerTint else T.card,
            radius = 26.dp, pad = 18.dp, pb = 14.dp) {
            applianceDetailContent(a, learning, s2, alert, this)
        }
    }
    // The chart item is added only when the appliance has day rows.
    if (a.days.isNotEmpty()) applianceDetailDutyChart(a)
    // Tips are added whether or not the chart is.
    applianceDetailTips(a)
}

/** The Power tab's chart card: how the period went, its voltage line over the normal band, and the band itself. */
@Composable
private fun powerScreenCardContent(
    s: S2,
    day: PowerDay?,
    e: CloudException?,
    sum: List<Triple<String, Double?, Double?>>,
    low: Int,
    high: Int,
    periodIdx: MutableIntState,
    cardScope: ColumnScope,
) {
    // Averages and minimums are pooled, so the range spans the lowest minimum and the highest
    // average.
    val vals = sum.flatMap { listOfNotNull(it.second, it.third) }
    when {
        // Errors are checked before the loading state, and the month tab also waits for the day
        // load, even though it draws from `monthDays`.
        e != null -> Txt(e.message ?: str().somethingWrong, 13.sp, color = T.dim)
        day == null -> Txt(s.loading, 13.sp, color = T.dim)
        vals.isEmpty() -> Txt(s.noVoltYet, 13.sp, color = T.dim, lineHeight = 19.sp)
        else -> {
            // Safe to call here because the empty case was handled just above.
            val lo = vals.min()
            val hi = vals.max()
            // Outside the band on either side counts as bad: `lo` 190 with `low` 200 picks the bad
            // wording, while 205–238 within 200–240 reads steady.
            Txt(
                if (lo < low || hi > high) s.voltBad(lo.toInt(), hi.toInt()) else s.voltSteady(lo.toInt(), hi.toInt()),
                15.sp, FontWeight.SemiBold,
            )
            // Arabic layout mirrors the chart so time runs right to left.
            val rtl = str().ar
            Canvas(Modifier.fillMaxWidth().height(140.dp)) {
                // The y range holds both the data and the band with 5 units of margin: `lo` 205
                // and `low` 200 give 195; `hi` 238 and `high` 240 give 245.
                drawVoltLine(sum, high, low, minOf(lo, low.toDouble()) - 5, maxOf(hi, high.toDouble()) + 5, rtl, this)
            }
            // The band limits are also stated in text under the chart.
            Txt(s.normalRange(low, high), 12.sp, color = T.dim)
        }
    }
}

/** How many separate dips the flags hold: three low buckets in a row count once. */
private fun runs(below: List<Boolean>): Int = below.indices.count { below[it] && (it == 0 || !below[it - 1]) }

/** The strips that saw a cut, by name. */
private fun cutPlaces(o: OutageItem): String = o.stripNames.joinToString(", ")

/**
 * Family tab: loads the family, shows the member list and per-person access card to owners, a
 * leave card to members, and an invite flow behind a bottom button.
 */
@Composable
fun FamilyScreen(nav: Nav, say: (String) -> Unit) {
    val s = str()
    val s2 = str2()
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // Null until the first load; later reloads replace it only on success.
    var fam by remember { mutableStateOf<Family?>(null) }
    // A counter bumped by `familyScreenAct` after each successful action; the effect below is
    // keyed on it, so every change refetches the family.
    val reloadState = remember { mutableIntStateOf(0) }
    val reload by reloadState
    var text by remember { mutableStateOf<String?>(null) }
    // Passed down as a holder so the list knows whether to add the invite card, while the bottom
    // button writes it through the delegate.
    val invitingState = remember { mutableStateOf(false) }
    var inviting by invitingState
    // Null selects the owner's own row; a member id selects that member's card.
    val selectedId = remember { mutableStateOf<String?>(null) }
    var mode by remember { mutableStateOf("full") }
    val marks = remember { mutableStateMapOf<String, Boolean>() }
    var invite by remember { mutableStateOf<Invite?>(null) }

    // Reloads the family whenever the reload counter changes.
    LaunchedEffect(reload) {
        // A failed load is said aloud and the previous family, if any, stays on screen.
        try {
            fam = Api2.family()
        } catch (e: CloudException) {
            say(e.message ?: s.somethingWrong)
        }
    }

    val home = Store.home
    val f = fam
    Column(Modifier.fillMaxSize()) {
        LazyColumn(
            Modifier.weight(1f),
            contentPadding = v2Pad(24.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            // All gating by role and plan happens inside this helper; the screen only supplies
            // state and context.
            familyListContent(f, s2, scope, say, s, reloadState, nav, selectedId, home, invitingState, ctx, this)
        }
        // Only owners who may invite get the invite button, and only while no invite is open.
        if (f != null && f.role == "owner" && f.allowed && !inviting) {
            BottomAction {
                // Opening the invite card and hiding this button happen together, because the bar
                // is drawn only while `inviting` is false.
                InkButton(s2.inviteCta, { inviting = true })
            }
        }
    }
}

/** Runs a family action and reloads after it; a plan error opens the plan prompt, any other is said. */
private fun familyScreenAct(
    scope: CoroutineScope,
    say: (String) -> Unit,
    s: Str,
    reload: MutableIntState,
    block: suspend () -> Unit,
): Job = scope.launch {
    // The reload bump sits after `block()`, so only a successful action refetches the family.
    try {
        block()
        reload.intValue += 1
    } catch (e: CloudException) {
        if (Api2.needsPlan(e) != null) {
            // A plan error raises the global plan prompt rather than a message.
            Store.planPrompt = true
        } else {
            say(e.message ?: s.somethingWrong)
        }
    }
}

/** Lazy list content of the family tab. */
private fun familyListContent(
    family: Family?,
    s: S2,
    scope: CoroutineScope,
    say: (String) -> Unit,
    str: Str,
    reload: MutableIntState,
    nav: Nav,
    selectedId: MutableState<String?>,
    model: HomeModel,
    invitesOpen: MutableState<Boolean>,
    ctx: Context,
    lazyColumn: LazyListScope,
) {
    // The header comes first, then at most one gate applies: loading, a non-owner view, or a plan
    // notice, each ending the list with `return`.
    lazyColumn.item { RootHead(s.familyTitle, s.familySub) }
    if (family == null) {
        lazyColumn.item { Card2 { Txt(s.loading, size = 13.sp, color = T.dim) } }
        return
    }
    if (family.role != "owner") {
        lazyColumn.item { Card2 { familyMemberOfCard(s, family, scope, say, str, reload) } }
        return
    }
    if (!family.allowed) {
        lazyColumn.item {
            Card2(bg = T.accentTint) {
                Txt(s.familyNotInPlan, size = 14.sp, color = T.accentInk, lineHeight = 21.sp)
                InkButton(s.seePlans, { nav.go(Route.Checkout) }, height = 48.dp)
            }
        }
        return
    }
    lazyColumn.item { ListCard { familyScreenPeople(s, family, selectedId) } }
    // After a reload, a removed member is no longer found, so the card falls back to the owner's
    // own access.
    val member = family.members.firstOrNull { it.id == selectedId.value }
    lazyColumn.item { Card2(gap = 12.dp) { familyScreenMemberCard(s, member, scope, say, str, reload, model, selectedId) } }
    // The invite card's actions go through `familyScreenAct`, so a new invite also refreshes the
    // family.
    if (invitesOpen.value) {
        lazyColumn.item { FamilyInviteCard(model) { familyScreenAct(scope, say, str, reload, it) } }
    }
}

/** Card for a member of someone else's family: owner and role, with a button to leave. */
@Composable
private fun familyMemberOfCard(
    s: S2,
    family: Family,
    scope: CoroutineScope,
    say: (String) -> Unit,
    str: Str,
    reload: MutableIntState,
) {
    // Names whose family this is and the viewer's role in it.
    Txt(s.memberOf(family.ownerName, s.roleName(family.role)), size = 15.sp, weight = FontWeight.SemiBold)
    Txt(s.roleDesc(family.role), size = 13.sp, color = T.dim)
    // Leaving goes through the same act helper, so success reloads and the screen then shows
    // whatever family the server returns.
    LineButton(s.leave, {
        familyScreenAct(scope, say, str, reload) { familyLeaveAndRefresh() }
    }, height = 48.dp, color = T.danger)
}

// ──────────────────────────────────────────────────────────────────────
// FAMILY / SHARE
// ──────────────────────────────────────────────────────────────────────

/** The owner's row followed by one row per member; tapping a row selects that person. */
@Composable
private fun ColumnScope.familyScreenPeople(s: S2, family: Family, selected: MutableState<String?>) {
    // The owner row prefers the signed-in user's name and falls back to the family's owner name;
    // with both blank it reads "you" and drops the note.
    val selfName = Store.userName.ifBlank { family.ownerName }
    PersonRow(
        selfName.ifBlank { s.you }, if (selfName.isBlank()) "" else s.you, s.roleName(family.role), 0,
        selected.value == null, selfName,
    ) { selected.value = null }
    // Members take colour indexes from 1, because index 0 belongs to the owner row.
    family.members.forEachIndexed { i, m ->
        Sep()
        PersonRow(
            m.name.ifBlank { m.contact }, m.name.isNotBlank().let { if (it) m.contact else "" } ?: "",
            s.roleName(m.role), i + 1,
            selected.value == m.id,
        ) { selected.value = m.id }
    }
}

/** The per-person access card: change their role + device scope. */
@Composable
private fun ColumnScope.familyScreenMemberCard(
    s: S2, selected: Member?, scope: CoroutineScope,
    onMessage: (String) -> Unit, str: Str, reload: MutableIntState,
    model: HomeModel, selectedId: MutableState<String?>,
) {
    // Without a selection this card describes the signed-in owner.
    val name = selected?.let { it.name.ifBlank { it.contact } } ?: Store.userName.ifBlank { s.you }
    Txt(s.accessOf(name), 15.sp, FontWeight.SemiBold)
    // role picker
    run {
        // The owner's own card offers only the owner role, so tapping it never sends a request.
        val current = selected?.role ?: "owner"
        val options = if (selected == null) listOf("owner") else listOf("full", "kid", "view")

        // Three member roles split into rows of two and one; the single card is padded with a
        // spacer so it keeps half width.
        options.chunked(2).forEach { rowOpts ->
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                rowOpts.forEach { opt ->
                    RoleCard(opt, current == opt, Modifier.weight(1f)) {
                        // Tapping the role the member already has does nothing; any other role is
                        // sent and the family is reloaded.
                        if (selected != null && selected.role != opt) {
                            familyScreenAct(scope, onMessage, str, reload) {
                                familySetRole(selected, opt)
                            }
                        }
                    }
                }
                // keep a lone card on the left column rather than stretching.
                if (rowOpts.size == 1) Spacer(Modifier.weight(1f))
            }
        }
        // Device chips are shown only for kid members; each reflects whether the member's id list
        // contains that device.
        if (selected?.role == "kid") {
            Txt(s.canControl, 13.sp, FontWeight.Medium)
            FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                for (dev in model.devices) {
                    val on = selected.deviceIds.contains(dev.id)
                    Chip2(deviceChipName(dev), on, {
                        familyScreenAct(scope, onMessage, str, reload) {
                            // The chip's current state is passed, so the call can tell whether to
                            // add or remove the device.
                            familyToggleDevice(selected, on, dev)
                        }
                    })
                }
            }
        }
    }
    // Removal also receives the selection holder, so the selection can be cleared along with the
    // member.
    if (selected != null) LineButton(s.removeFromHome, {
        familyScreenAct(scope, onMessage, str, reload) {
            familyRemoveMember(selected, selectedId)
        }
    }, height = 46.dp, color = T.danger)
}

// ─── family ─────────────────────────────────────────────────────────────
@Composable
private fun FamilyInviteCard(model: HomeModel, act: (suspend () -> Unit) -> Unit) {
    // The context is kept for starting the share chooser from a click handler.
    val context = LocalContext.current
    val strings = str2()

    // New invites default to the kid role.
    val roleState = remember { mutableStateOf("kid") }
    var role by roleState
    // Used as a set: a present key with value true means selected, and deselecting removes the
    // key.
    val childDevices = remember { mutableStateMapOf<String, Boolean>() }
    val inviteState = remember { mutableStateOf<Invite?>(null) }
    var invite by inviteState

    Card2 {
        Txt(strings.inviteAs, 15.sp, FontWeight.SemiBold)
        // Role cards, two per row; an odd last row is padded with a spacer
        for (row in listOf("full", "kid", "view").chunked(2)) {
            Row(Modifier, Arrangement.spacedBy(8.dp)) {
                for (value in row) {
                    RoleCard(value, role == value, Modifier.weight(1f)) { role = value }
                }
                if (row.size == 1) Spacer(Modifier.weight(1f))
            }
        }
        // Chips show only for the kid role, but selections in childDevices are never cleared on a
        // role switch, so familyInvite receives them whatever role is chosen.
        if (role == "kid") {
            Txt(strings.canControl, 13.sp, FontWeight.Medium)
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                for (device in model.devices) {
                    Chip2(
                        deviceChipName(device),
                        childDevices[device.id] == true,
                        { if (childDevices[device.id] == true) childDevices.remove(device.id) else childDevices[device.id] = true },
                    )
                }
            }
        }
        // `familyInvite` receives the holders, so the role, devices and resulting invite are
        // exchanged through state; wrapping it in `act` adds the reload and error handling.
        InkButton(strings.makeCode, { act { familyInvite(childDevices, roleState, inviteState) } }, height = 48.dp)
        // The code block appears once `inviteState` holds an invite, and stays until the card
        // leaves composition.
        invite?.let { code ->
            Column(
                Modifier.fillMaxWidth().clip(RoundedCornerShape(18.dp)).background(T.accentTint).padding(14.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                Num(code.code, 28.sp, FontWeight.SemiBold, T.accentInk)
                Txt(strings.codeHelp(code.code), 12.sp, lineHeight = 18.sp)
                LineButton(strings.share, {
                    // Shares the help text, which includes the code, as plain text through the
                    // system chooser.
                    context.startActivity(
                        Intent.createChooser(
                            Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, strings.codeHelp(code.code)),
                            strings.share,
                        ),
                    )
                }, height = 44.dp)
            }
        }
    }
}

// The avatar text falls back to the name when no separate avatar is given.
@Composable
private fun PersonRow(name: String, note: String, role: String, index: Int, selected: Boolean, avatar: String = name, onClick: () -> Unit) {
    // Colours cycle through `peopleColors` by index: with four colours, index 5 reuses colour 1.
    val c = peopleColors[index % peopleColors.size]
    Row(
        Modifier
            .fillMaxWidth()
            .background(if (selected) T.accentTint else T.card)
            .clickable(role = androidx.compose.ui.semantics.Role.RadioButton, onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // The avatar text is the separate avatar value, which defaults to the name.
        Avatar(avatar, c.first, c.second)
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Txt(name, 15.sp, FontWeight.SemiBold, maxLines = 1)
            // Blank notes are omitted, so rows without a contact show only the name.
            if (note.isNotBlank()) Txt(note, 12.sp, color = T.dim, maxLines = 1)
        }
        Badge2(role)
    }
}

/**
 * A selectable role card whose name and description come from the string table; the selected card
 * is drawn inverted.
 */
@Composable
private fun RoleCard(role: String, selected: Boolean, modifier: Modifier, onClick: () -> Unit) {
    val s = str2()
    Column(
        modifier
            .clip(RoundedCornerShape(16.dp))
            .background(if (selected) T.ink else T.card)
            .border(2.dp, if (selected) T.ink else T.line, RoundedCornerShape(16.dp))
            .clickable(role = androidx.compose.ui.semantics.Role.RadioButton, onClick = onClick)
            .padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Txt(s.roleName(role), 14.sp, FontWeight.SemiBold, color = if (selected) T.onInk else T.fg)
        Txt(
            s.roleDesc(role), 12.sp,
            color = (if (selected) T.onInk else T.fg).copy(alpha = 0.85f),
            lineHeight = 17.sp,
        )
    }
}

/**
 * A compact schedule row, separate from the private two-argument one. The line shows trigger and
 * target, the switch toggles it, and the expanded part lists devices, location and a delete
 * action.
 */
@Composable
fun ScheduleRow(str: Str, schedule: Schedule, say: (String) -> Unit) {
    val enabled = schedule.enabled
    // Not keyed on the schedule, so the expanded state stays with this slot if the schedule shown
    // in it changes.
    var expanded by remember { mutableStateOf(false) }
    Column(Modifier.fillMaxWidth()) {
        Row(Modifier.fillMaxWidth().clickable { expanded = !expanded }.padding(vertical = 4.dp),
            horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
            // Enabled schedules get a bullet and bold text; disabled ones are grey. Long lines are
            // ellipsised.
            Text(
                "${if (enabled) "• " else ""}${triggerText(str, schedule)}  →  ${targetText(str, schedule)}",
                modifier = Modifier.weight(1f),
                color = if (enabled) Color.Unspecified else Color.Gray,
                fontSize = 14.sp, fontWeight = if (enabled) FontWeight.Bold else FontWeight.Normal,
                maxLines = 1, overflow = TextOverflow.Ellipsis)
            // The switch sends the new value through `Store.act`; its checked state follows
            // `schedule.enabled` as it is passed in.
            Switch(checked = enabled, onCheckedChange = { checked ->
                Store.act(say) { Store.setScheduleEnabled(schedule.id, checked) }
            })
        }
        if (expanded) {
            Column(Modifier.fillMaxWidth().padding(horizontal = 12.dp)) {
                Text(devicesText(str, schedule), fontSize = 12.sp, color = Color.Gray)
                // Coordinates are shown when either one is non-zero, so a point on the equator
                // still shows.
                if (schedule.lat != 0.0 || schedule.lon != 0.0) {
                    Text(locationCaption(str, schedule), fontSize = 12.sp, color = Color.Gray)
                }
                Spacer(Modifier.height(4.dp))
                Text("🗑  ${str.action_delete}", fontSize = 13.sp, color = Color.Red,
                    modifier = Modifier.clickable {
                        // Deletion goes straight through `Store.act` with no confirmation step.
                        Store.act(say) { Store.deleteSchedule(schedule.id) }
                    })
            }
        }
    }
}

@Composable
private fun NewScheduleCard(prayers: PrayerDay, say: (String) -> Unit) {
    val str = str()
    val s: S2 = str2()
    val home = Store.home
    val remote = Store.remote
    val hasLocation = remote?.settings?.hasLocation == true

    // Device picker, defaulting to the first device.
    var selectedDeviceId by remember { mutableStateOf(home.devices.firstOrNull()?.id) }
    // Whole-hour shift for prayer triggers, clamped by the steppers below to −23..23.
    var fireHour by remember { mutableIntStateOf(0) }
    var trigger by remember { mutableStateOf("clock") }
    // Minutes offset from the prayer, starting at −15 and moved in 15-minute steps.
    var offsetMinutes by remember { mutableIntStateOf(-15) }
    var clockTimeText by remember { mutableStateOf("19:00") }
    // One bit per weekday; 127 checks all seven.
    var weekdayMask by remember { mutableIntStateOf(127) }

    // A selected id missing from the home gives null, and then the button does nothing when
    // tapped.
    val selectedDevice: Device? = selectedDeviceId?.let { home.device(it) }
    // 24-hour HH:mm.
    val isValidClockTime = clockTimeText.matches(Regex("^([01]\\d|2[0-3]):[0-5]\\d$"))

    Card2(pad = 12.dp) {
        Text(s.new_schedule, fontSize = 14.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(8.dp))

        // Device selection.
        Text(str.col_device, fontSize = 12.sp, fontWeight = FontWeight.Bold)
        // With no devices there are no chips, and the button stays disabled because no id is
        // selected.
        if (home.devices.isEmpty()) {
            Text(s.no_devices_yet, fontSize = 12.sp, color = Color.Gray)
        } else {
            FlowRow(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                home.devices.forEach { dev ->
                    FilterChip(selected = selectedDeviceId == dev.id,
                        onClick = { selectedDeviceId = dev.id },
                        label = { Text(dev.name.ifBlank { dev.id }, fontSize = 12.sp) })
                }
            }
        }
        Spacer(Modifier.height(8.dp))

        // Fire time: clock time vs prayer + offset. The +/- hour and +/min
        // offset steppers only make sense for a prayer trigger — a fixed
        // clock time has nothing to offset from.
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            if (trigger == "prayer") {
                // The hour is clamped to -23..23; at zero the label shows the with text
                // instead of an hour count.
                IconButton(onClick = { fireHour = (fireHour - 1).coerceAtLeast(-23) }) { Text("−") }
                // At zero the label shows the with text instead of an hour count.
                Text(if (fireHour == 0) s.with else "−${-fireHour}h", fontSize = 12.sp)
                IconButton(onClick = { fireHour = (fireHour + 1).coerceAtMost(23) }) { Text("+") }
            }
            // The trigger word is itself tappable: clock ↔ sunrise.
            Text(if (trigger == "prayer") str.name_sunrise else str.lbl_at, fontSize = 14.sp,
                fontWeight = FontWeight.Medium,
                modifier = Modifier.clickable { trigger = if (trigger == "prayer") "clock" else "prayer" })
            if (trigger == "prayer") {
                // Each tap moves 15 minutes with no clamp: −15, 0 and +15 read "−15m", "+0m" and
                // "+15m".
                IconButton(onClick = { offsetMinutes += -15 }) { Text("−") }
                Text(offsetText(offsetMinutes), fontSize = 12.sp)
                IconButton(onClick = { offsetMinutes += 15 }) { Text("+") }
            } else {
                // Accepts any text but flags it unless it matches zero-padded 24-hour `HH:mm`:
                // "9:00" and "24:00" are flagged, "09:00" and "23:59" pass.
                TextField(value = clockTimeText, onValueChange = { clockTimeText = it },
                    singleLine = true, isError = !isValidClockTime, textStyle = LocalTextStyle.current.copy(fontSize = 12.sp),
                    modifier = Modifier.width(160.dp))
            }
        }
        // Prayer-based triggers need the phone's location.
        if (trigger == "prayer" && !hasLocation) {
            // Shown while the prayer trigger is picked without a location; the button below checks
            // the same condition again.
            Text(s.needLocation, fontSize = 11.sp, color = Color(0xFFB00020))
        }
        Spacer(Modifier.height(8.dp))

        // Day-of-week picker, all days checked by default.
        WeekdayPicker(weekdayMask) { weekdayMask = it }
        Spacer(Modifier.height(8.dp))

        // Enabled with a device selected and, for clock triggers, a valid time. Tapping with a
        // prayer trigger and no location says why instead of creating anything.
        Button(onClick = {
            val device = selectedDevice
            if (device != null) {
                if (trigger == "prayer" && !hasLocation) {
                    // Don't plant a schedule that can't run — surface why.
                    say(s.needLocation)
                } else {
                    Store.act(say) {
                        // The clock text is trimmed and sent even for prayer triggers, alongside
                        // both offsets and the weekday mask.
                        Store.createSchedule(device, trigger, clockTimeText.trim(), fireHour,
                            offsetMinutes, weekdayMask)
                    }
                }
            }
        }, modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
        enabled = selectedDeviceId != null && (trigger != "clock" || isValidClockTime),
        colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.primary),
        contentPadding = PaddingValues(0.dp, 8.dp)) {
            // The button label is the shared save text through the `btn_schedule` alias.
            Text(text = str.btn_schedule, fontSize = 16.sp)
        }
    }
}

// Names for the Str and S2 labels that ScheduleRow and NewScheduleCard above read.
private val Str.action_delete get() = remove
/**
 * These aliases map the names used above onto existing string-table entries.
 */
private val Str.col_device get() = devices
private val Str.name_sunrise get() = prayerName("sunrise")
private val Str.lbl_at get() = atTime
private val Str.btn_schedule get() = save
private val S2.new_schedule get() = newTime
private val S2.no_devices_yet get() = nothingOn

/** When the schedule fires: its one-shot time, its sun anchor or its clock time, with its days. */
private fun triggerText(str: Str, sc: Schedule): String = when {
    // One-shot schedules show their run instant; an unparsable instant falls back to its `HH:mm`
    // slice through `clock12`.
    sc.type == "once" -> sc.runAt?.let { clock12(it, str.ar) } ?: "—"
    // A fresh `S2` is built from the Arabic flag because this plain function can't call `str2()`.
    sc.sun != null -> S2(str.ar).anchorPhrase(sc.sun, sc.offsetMin) + " · " + str.daysLabel(sc.days)
    else -> (sc.time ?: "—") + " · " + str.daysLabel(sc.days)
}

/** What it does: the scene's title, or on/off for its devices. */
private fun targetText(str: Str, sc: Schedule): String =
    sc.sceneId?.let { id -> Store.remote?.scenes?.firstOrNull { it.id == id } }?.let { str.sceneTitle(it.key, it.name) }
        ?: if (sc.on == true) str.turnOn else str.turnOff

/**
 * Devices missing from the home are skipped; with none left the text is a dash.
 */
private fun devicesText(str: Str, sc: Schedule): String =
    sc.deviceIds.mapNotNull { Store.home.device(it)?.title(str.ar) }.joinToString(", ").ifBlank { "—" }

/** The schedule's coordinates, in the app's language's digits. */
private fun locationCaption(str: Str, sc: Schedule): String =
    String.format(if (str.ar) Locale("ar") else Locale.US, "%.4f, %.4f", sc.lat, sc.lon)

/**
 * Negative values use a minus sign character rather than a hyphen; zero and positive values get a
 * plus sign.
 */
private fun offsetText(m: Int): String = if (m < 0) "−${-m}m" else "+${m}m"

/** One chip a weekday; bit 0 is Monday, as in Str.daysLabel. */
@Composable
private fun WeekdayPicker(mask: Int, onChange: (Int) -> Unit) {
    // Chips wrap across lines, unlike the fixed seven-cell row in the other new-schedule card.
    FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        // Index i maps to bit i, and a tap XORs it: mask 127 with index 0 tapped becomes 126.
        str().weekdays.forEachIndexed { i, wd ->
            FilterChip(selected = mask and (1 shl i) != 0, onClick = { onChange(mask xor (1 shl i)) },
                label = { Text(wd, fontSize = 12.sp) })
        }
    }
}
