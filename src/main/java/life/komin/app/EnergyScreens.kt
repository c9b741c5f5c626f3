/*
 * Four screens show energy figures and the tariff from Store and the server, laid out with two
 * shared helpers, FigureRow and KwhBars. EnergyScreen refreshes Store once and builds everything
 * from this month's kWh: the bill, the tier table with the current tier in bold, the last seven
 * days, and the top devices and rooms. UsageScreen and ReportScreen load server data in a
 * LaunchedEffect into remembered state that starts as null, and show a loading or error line until
 * it arrives; a CloudException is caught and shown as text. TariffScreen edits the tier prices as
 * text and saves them all at once.
 */
package life.komin.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.time.LocalDate
import java.time.YearMonth
import org.json.JSONObject

// Energy, usage, the monthly report and the tariff: this month's kWh from the strips' own counters (Store),
// the server's daily and monthly totals, and the tier prices the bill is worked out with (Tariff).

/** One labelled figure row: the label on the left, the figure on the right. */
@Composable
private fun FigureRow(label: String, value: String, bold: Boolean = false) {
    // The label's weight of 1 takes the free width, which pushes the figure to the right edge.
    Row(Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
        Txt(label, 14.sp, if (bold) FontWeight.SemiBold else FontWeight.Normal, modifier = Modifier.weight(1f))
        Num(value, 14.sp, if (bold) FontWeight.SemiBold else FontWeight.Medium)
    }
}

/** Bars for (label, kWh) pairs, each as long as its share of the largest. */
@Composable
private fun KwhBars(rows: List<Pair<String, Double>>, unit: String) {
    // top is the largest value, or 1.0 when the list is empty or nothing is above zero, so the
    // division below never divides by zero. With rows of 2.0 and 0.5 kWh the bars fill 1.0 and
    // 0.25.
    val top = rows.maxOfOrNull { it.second }?.takeIf { it > 0 } ?: 1.0
    rows.forEach { (label, kwh) ->
        FigureRow(label, "${fmt1(kwh)} $unit")
        Bar((kwh / top).toFloat(), T.accent, 6.dp, T.fg.copy(alpha = 0.1f))
    }
}

@Composable
fun EnergyScreen(nav: Nav) {
    val s = str()
    // The counters come with GET home; a fresh poll on entry brings this month's figures up to date.
    LaunchedEffect(Unit) { Store.refresh() }
    val home = Store.home
    // Read on every composition, so the figures follow Store once the refresh above lands.
    val month = Store.monthKwh()
    val tariff = Store.tariff
    LazyColumn(Modifier.fillMaxSize(), contentPadding = v2Pad(), verticalArrangement = Arrangement.spacedBy(14.dp)) {
        item { BackHead(s.energy, s.measuredNote, { nav.back() }) }
        item {
            Card2 {
                FigureRow(s.usedSoFar, "${fmt1(month)} ${s.kwh}", bold = true)
                // A bill of null, as when a tier has no price, shows a dash.
                FigureRow(s.billSoFar, tariff.bill(month)?.let { "${fmt0(it)} ${s.egp}" } ?: "—")
                // The projection is cut to whole kWh by toInt, not rounded.
                Txt(s.projected(Store.projectedMonthKwh().toInt()), 13.sp, color = T.dim)
            }
        }
        item {
            Card2 {
                Txt(s.billTiers, 15.sp, FontWeight.SemiBold)
                // The tier whose index equals at is drawn in bold.
                val at = tariff.tierOf(month)
                tariff.prices.forEachIndexed { i, p ->
                    val lo = if (i == 0) 0 else tariff.bounds[i - 1]
                    FigureRow(
                        "${s.tierN(i + 1)} · ${s.tierRange(lo, tariff.bounds.getOrNull(i))}",
                        p?.let { "${fmt2(it)} ${s.egp}" } ?: "—",
                        bold = i == at,
                    )
                }
                // Shown only when kwhToNextTier gives a value.
                tariff.kwhToNextTier(month)?.let {
                    Txt(s.untilNext(it.toInt()), 14.sp, FontWeight.Medium)
                    Txt(s.untilNextBody, 12.sp, color = T.dim, lineHeight = 17.sp)
                }
                if (!tariff.complete) Txt(s.setRates, 13.sp, color = T.dim)
            }
        }
        item {
            ListCard {
                LinkRow2(s.tariffShort, if (tariff.complete) s.tariffSet else s.tariffMissing, Ic.Bolt, T.ground, V2.body) { nav.go(Route.Tariff) }
                Sep()
                LinkRow2(s.usageAndReport, null, Ic.trend, T.chargeTint, T.chargeInk) { nav.go(Route.Usage) }
            }
        }
        item {
            Card2 {
                Txt(s.last7, 15.sp, FontWeight.SemiBold)
                val today = LocalDate.now()
                // Seven dates from six days ago up to today, oldest first, each labelled day/month
                // and summed over all devices.
                KwhBars((6 downTo 0).map { today.minusDays(it.toLong()) }.map { "${it.dayOfMonth}/${it.monthValue}" to Store.dayKwh(home.devices, it) }, s.kwh)
            }
        }
        item {
            Card2 {
                Txt(s.topConsumers, 15.sp, FontWeight.SemiBold)
                // Devices with no use this month are dropped before sorting; the top five remain.
                KwhBars(home.devices.map { it.title(s.ar) to Store.monthKwh(it) }.filter { it.second > 0 }.sortedByDescending { it.second }.take(5), s.kwh)
            }
        }
        item {
            Card2 {
                Txt(s.byRoom, 15.sp, FontWeight.SemiBold)
                // Every room is kept, even one at zero, so all rooms get a row.
                KwhBars(home.rooms.map { it.title(s.ar) to Store.monthKwh(home.devicesIn(it.id)) }, s.kwh)
            }
        }
    }
}

/** GET usage?days=N: the server's kWh per day, oldest first. */
private suspend fun usageDays(days: Int): List<Pair<String, Double>> {
    // A body without a days array gives an empty list, so the card shows a zero total and no bars.
    val a = JSONObject(CloudApi.get("usage?days=$days")).optJSONArray("days") ?: return emptyList()
    // A missing date becomes an empty string and a missing kWh becomes 0.0.
    return (0 until a.length()).map { a.getJSONObject(it).let { o -> o.optString("date") to o.optDouble("kwh", 0.0) } }
}

@Composable
fun UsageScreen(nav: Nav) {
    val s = str()
    val days = remember { mutableStateOf<List<Pair<String, Double>>?>(null) }
    val err = remember { mutableStateOf<String?>(null) }
    // On a CloudException days stays null, so the card shows the error instead of the loading
    // line.
    LaunchedEffect(Unit) { try { days.value = usageDays(7) } catch (e: CloudException) { err.value = e.message } }
    LazyColumn(Modifier.fillMaxSize(), contentPadding = v2Pad(), verticalArrangement = Arrangement.spacedBy(14.dp)) {
        item { BackHead(s.usageAndReport, null, { nav.back() }) }
        item {
            Card2 {
                val d = days.value
                if (d == null) Txt(err.value ?: s.loading, 13.sp, color = T.dim)
                else {
                    FigureRow(s.last7, "${fmt1(d.sumOf { it.second })} ${s.kwh}", bold = true)
                    // Only the last five characters of each date string label its bar.
                    KwhBars(d.map { it.first.takeLast(5) to it.second }, s.kwh)
                }
            }
        }
        item {
            ListCard { LinkRow2(s.monthlyReport, s.reportSub, Ic.trend, T.chargeTint, T.chargeInk) { nav.go(Route.Report) } }
        }
    }
}

@Composable
fun ReportScreen(nav: Nav) {
    val s = str()
    val month = remember { mutableStateOf(YearMonth.now()) }
    val report = remember { mutableStateOf<Store.MonthReport?>(null) }
    val err = remember { mutableStateOf<CloudException?>(null) }
    // Restarts on every month change; clearing both values first keeps the previous month's
    // figures from showing under the new month while it loads.
    LaunchedEffect(month.value) {
        report.value = null
        err.value = null
        // YearMonth.toString gives the ISO year-month form.
        try { report.value = Store.monthReport(month.value.toString()) } catch (e: CloudException) { err.value = e }
    }
    LazyColumn(Modifier.fillMaxSize(), contentPadding = v2Pad(), verticalArrangement = Arrangement.spacedBy(14.dp)) {
        item { BackHead(s.monthlyReport, s.reportSub, { nav.back() }) }
        item {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                LineButton(s.prevMonth, { month.value = month.value.minusMonths(1) }, Modifier.weight(1f))
                // Disabled once the shown month reaches the current one, so no future month can be
                // asked for.
                LineButton(s.nextMonth, { month.value = month.value.plusMonths(1) }, Modifier.weight(1f), enabled = month.value < YearMonth.now())
            }
        }
        val r = report.value
        val e = err.value
        when {
            // A plan error gets the NotInPlan card; any other error shows its message or a
            // fallback.
            e != null && Api2.needsPlan(e) != null -> item { NotInPlan(nav) }
            e != null -> item { Card2 { Txt(e.message ?: s.somethingWrong, 13.sp, color = T.dim) } }
            r == null -> item { Card2 { Txt(s.loading, 13.sp, color = T.dim) } }
            else -> {
                item {
                    Card2 {
                        FigureRow(s.monthName(month.value), "${fmt1(r.kwh)} ${s.kwh}", bold = true)
                        // Shown only when the previous month used something, which also avoids
                        // dividing by zero. 120 kWh against 100 gives 20; toInt cuts the
                        // percentage toward zero.
                        if (r.prevKwh > 0) Txt(
                            s.vsLastMonth(((r.kwh - r.prevKwh) / r.prevKwh * 100).toInt(), s.monthName(month.value.minusMonths(1))),
                            13.sp, color = T.dim,
                        )
                        // The day with the most use is named only when it used more than zero; its
                        // last two characters lose a leading zero, so a day ending in 05 reads 5.
                        r.days.maxByOrNull { it.second }?.takeIf { it.second > 0 }?.let { (day, kwh) ->
                            Txt(s.peakDay(day.takeLast(2).trimStart('0'), fmt1(kwh)), 13.sp, color = T.dim)
                        }
                        tariffBill(r.kwh)?.let { FigureRow(s.billSoFar, it) }
                    }
                }
                item {
                    Card2 {
                        Txt(s.topDevices, 15.sp, FontWeight.SemiBold)
                        // A device id with no device in the home is shown as the raw id.
                        KwhBars(r.devices.sortedByDescending { it.second }.take(5).map { (id, kwh) ->
                            (Store.home.device(id)?.title(s.ar) ?: id) to kwh
                        }, s.kwh)
                        Txt(s.reportOnly, 12.sp, color = T.dim, lineHeight = 17.sp)
                    }
                }
            }
        }
    }
}

/** The month's bill at the tariff's tier prices, or null until every tier is priced. */
@Composable
private fun tariffBill(kwh: Double): String? = Store.tariff.bill(kwh)?.let { "${fmt0(it)} ${str().egp}" }

@Composable
fun TariffScreen(nav: Nav, say: (String) -> Unit) {
    val s = str()
    val t = Store.tariff
    // One text per tier; a price of null starts as an empty field. Read once, so edits survive
    // recomposition but don't follow later tariff changes.
    val prices = remember { mutableStateListOf(*t.prices.map { it?.let { p -> fmt2(p) } ?: "" }.toTypedArray()) }
    Column(Modifier.fillMaxSize()) {
        LazyColumn(Modifier.weight(1f), contentPadding = v2Pad(), verticalArrangement = Arrangement.spacedBy(14.dp)) {
            item { BackHead(s.tariff, s.tariffHint, { nav.back() }) }
            item {
                Card2 {
                    Txt(s.tiers, 15.sp, FontWeight.SemiBold)
                    prices.indices.forEach { i ->
                        val lo = if (i == 0) 0 else t.bounds[i - 1]
                        Field2(
                            prices[i], { prices[i] = it },
                            "${s.tierN(i + 1)} · ${s.tierRange(lo, t.bounds.getOrNull(i))} ${s.kwh}",
                            keyboardType = KeyboardType.Decimal,
                        )
                    }
                }
            }
        }
        BottomAction {
            InkButton(s.save, {
                // Each field is trimmed and parsed; an empty or unreadable field saves as null,
                // which leaves that tier unpriced and the tariff incomplete. The bounds stay as
                // they were through copy.
                Store.saveTariff(t.copy(prices = prices.map { it.trim().toDoubleOrNull() }))
                say(s.saved)
                nav.back()
            })
        }
    }
}
