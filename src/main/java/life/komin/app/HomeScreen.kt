/*
 * Builds the Home tab from Store, polling it every POLL_MS while the tab is in composition, and
 * hands every action back to Store or to the navigator. Figures come from Store's live state:
 * watts and on/off per device, today's and this month's kWh, the tariff bill, and each strip's
 * problems. Rooms, detected strips and the strip cards are lazy items, each given a key and a
 * content-type object built around the same list it draws. StripOutletsCard and OutletLine draw
 * one strip's four outlets, each either as the device plugged into it or as a bare numbered
 * outlet.
 */
package life.komin.app

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.selection.toggleable
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import java.time.LocalDate
import java.time.LocalTime
import kotlin.math.roundToInt

/** How often the home is polled while it is shown; well inside [Store.CONFIRM_MS], so a switch settles in time. */
private const val POLL_MS = 5000L

/** The Home tab: greeting, what runs now, today's use and the bill, problems, rooms, detected strips and each strip's outlets. */
@Composable
fun HomeScreen(nav: Nav, say: (String) -> Unit) {
    val s = str()
    val s2 = str2()
    // The loop lives only as long as the composition; leaving Home cancels the effect and with it
    // the delay.
    LaunchedEffect(Unit) { while (true) { Store.refresh(); delay(POLL_MS) } }
    val home = Store.home
    val rooms = home.rooms
    val strips = home.strips
    val detected = Store.remote?.detected.orEmpty()
    // Only devices that are on, each paired with its watts and sorted highest first.
    val running = sortedByValueDescending(home.devices.filter { Store.isOn(it) }.map { it to Store.watts(it) })
    val month = Store.monthKwh()
    LazyColumn(Modifier.fillMaxSize(), contentPadding = v2Pad(), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        item {
            // Before noon the morning greeting shows; from 12:00 on the evening one.
            RootHead(if (LocalTime.now().hour < 12) s.greetingMorning else s.greetingEvening, s.myHome)
        }
        item {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                StatTile(s.usingNow, "${Store.watts(home.devices).roundToInt()} ${s.w}", Modifier.weight(1f))
                // One decimal, so 2.34 kWh shows as 2.3.
                StatTile(s.today, "%.1f %s".format(Store.dayKwh(home.devices, LocalDate.now()), s.kwh), Modifier.weight(1f))
                // The bill is rounded to whole units, or shown as a dash while the tariff gives no
                // bill; the subline carries this month's kWh.
                StatTile(s.billSoFar, Store.tariff.bill(month)?.let { "${it.roundToInt()} ${s.egp}" } ?: "—", Modifier.weight(1f),
                    subline = "${s.monthSoFar} · %.1f %s".format(month, s.kwh))
            }
        }
        // distinctBy keeps only the first strip of each kind of problem, so two strips with the
        // same problem make one card naming the first strip's MAC.
        Store.stripProblems().distinctBy { it.second }.forEach { (strip, p) ->
            item {
                Card2(bg = T.card, gap = 4.dp) {
                    Txt(s.problemTitle(p), 15.sp, FontWeight.SemiBold)
                    Txt(s.problemHelp(p, strip.mac), 13.sp, color = T.dim)
                }
            }
        }
        item {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Switches off every strip of the home through roomOff.
                LineButton(s.allOff, { Store.roomOff(strips, say) }, Modifier.weight(1f), icon = Ic.Power)
                LineButton(s.voice, { nav.go(Route.Voice) }, Modifier.weight(1f), icon = Ic.mic)
            }
        }
        item { SectionTitle(s.runningNow, count = running.size) }
        item {
            if (running.isEmpty()) Txt(s.nothingRunning, 14.sp, color = T.dim)
            else ListCard {
                running.forEachIndexed { i, (d, w) ->
                    if (i > 0) Sep()
                    Row(
                        Modifier.fillMaxWidth().clickable { nav.go(Route.DeviceR(d.id)) }.padding(horizontal = 16.dp, vertical = 10.dp),
                        horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically,
                    ) {
                        DeviceTypeTile(d.type, 36.dp)
                        Column(Modifier.weight(1f)) {
                            Txt(d.title(s.ar), 15.sp, FontWeight.Medium, maxLines = 1)
                            Txt(home.roomOf(d)?.title(s.ar).orEmpty(), 12.sp, color = T.dim, maxLines = 1)
                        }
                        Num("${w.roundToInt()} ${s.w}")
                    }
                }
            }
        }
        item { SectionTitle(s.rooms) { Txt(s.manage, 14.sp, FontWeight.Medium, T.accent, Modifier.clickable { nav.go(Route.Rooms) }) } }
        item {
            // A home with no rooms yet starts with the first-run setup.
            if (rooms.isEmpty()) Txt(s.noRoomsYet, 14.sp, color = T.accent, modifier = Modifier.clickable { nav.root(Route.Setup) })
            else LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Room key and content type come from objects built around the rooms list, and
                // each chip from RoomChipItem.
                items(rooms.size, RoomChipsKey({ (it as Room).id }, rooms), RoomChipsContentType(RoomChipsNullContentType, rooms)) {
                    RoomChipItem(rooms, home, rooms, nav, s, s2)(this, it)
                }
            }
        }
        // The count in the title is the number of detected strips; each one below gets its own
        // card.
        if (detected.isNotEmpty()) item { SectionTitle(s.detected(detected.size)) }
        detected.forEach { d ->
            item {
                Card2(gap = 8.dp) {
                    // A blank name falls back to the strip's MAC.
                    Txt(d.name.ifBlank { d.mac }, 15.sp, FontWeight.Medium)
                    Txt(if (rooms.isEmpty()) s.noRoomsYet else s.detectedHint, 13.sp, color = T.dim)
                    LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        items(rooms.size, DetectedStripsKey({ (it as Room).id }, rooms), DetectedStripsContentType(DetectedStripsNullContentType, rooms)) {
                            DetectedStripsItem(rooms, s, say, d)(this, it)
                        }
                    }
                }
            }
        }
        // One StripOutletsCard-style item per strip, keyed by the strip's id.
        items(strips.size, HomeScreenKey({ (it as StripRef).id }, strips), HomeScreenContentType(HomeScreenNullContentType, strips)) {
            HomeScreenItem(strips, nav, say)(this, it)
        }
    }
}

/** Opens the room a chip stands for. */
fun roomChipClick(nav: Nav, r: Room) = RoomChipsNavigate(nav, r)()

/** A strip's card on Home: its title (opens the strip) and a switch row per outlet, the device's when one is on it. */
@Composable
fun StripOutletsCard(ref: StripRef, nav: Nav, say: (String) -> Unit) {
    val s = str()
    // Devices placed on this strip; they are matched to outlets 1 to 4 by their outlet number.
    val devices = Store.home.devicesOn(ref.id)
    Card2(gap = 2.dp) {
        Row(Modifier.fillMaxWidth().clickable { nav.go(Route.StripR(ref.id)) }.padding(bottom = 4.dp), verticalAlignment = Alignment.CenterVertically) {
            Txt(stripTitle(ref), 15.sp, FontWeight.SemiBold, modifier = Modifier.weight(1f), maxLines = 1)
            Store.problem(ref)?.let { Badge2(s.problemTitle(it)) }
        }
        (1..4).forEach { n ->
            val d = devices.firstOrNull { it.outlet == n }
            // An outlet with a device shows the device's title, state and watts, and switching it
            // goes through Store.toggle.
            if (d != null) OutletLine(d.title(s.ar), Store.isOn(d), Store.watts(d)) { Store.toggle(d, say) }
            else {
                // A bare outlet shows live watts only while on; with no live reading it shows 0.
                val on = Store.isOutletOn(ref, n)
                OutletLine(s.outlet(n), on, if (on) Store.live(ref)?.outlet(n)?.powerW ?: 0.0 else 0.0) { Store.setOutlet(ref, n, it, say) }
            }
        }
    }
}

/** One outlet's row: the whole row switches it. */
@Composable
private fun OutletLine(title: String, on: Boolean, w: Double, onChange: (Boolean) -> Unit) {
    val s = str()
    // The whole row is toggleable with the switch role, and Switch2 gets the same onChange, so
    // either one switches the outlet.
    Row(
        Modifier.fillMaxWidth().toggleable(on, role = Role.Switch, onValueChange = onChange).padding(vertical = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically,
    ) {
        Txt(title, 14.sp, modifier = Modifier.weight(1f), maxLines = 1)
        // Rounded watts while on, otherwise the off text.
        Num(if (on) "${w.roundToInt()} ${s.w}" else s.off, 13.sp, color = T.dim)
        Switch2(on, onChange, title)
    }
}
