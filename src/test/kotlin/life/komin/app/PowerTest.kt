package life.komin.app

import android.app.Application
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.printToString
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.YearMonth
import kotlinx.coroutines.runBlocking
import life.komin.stub.meter
import life.komin.stub.placed
import life.komin.stub.plugged
import life.komin.stub.setPlan
import org.apache.pdfbox.Loader
import org.apache.pdfbox.text.PDFTextStripper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** A tall screen, so each list's items are all laid out. */
@Config(qualifiers = "w400dp-h2400dp")
class PowerTest : CloudTest() {
    /**
     * Today's readings are placed at a fixed 9:00, so their time of day is known.
     */
    private val today: LocalDateTime = LocalDate.now().atTime(9, 0)

    /** A cut of [minutes] [daysAgo] at 20:00, seen by the strip's meter (readings every 5 minutes). */
    private fun cut(minutes: Long, daysAgo: Long = 2) {
        // Tracing cut(45): 229 V at 19:55, 0 V from 20:00 through 20:40 in 5-minute steps, then
        // 231 V at 20:45, which the app reads as a 45-minute cut from 20:00 to 20:45.
        val at = LocalDate.now().minusDays(daysAgo).atTime(19, 55)
        cloud.meter(me, mac, at, 229.0)
        (5..minutes step 5).forEach { cloud.meter(me, mac, at.plusMinutes(it), 0.0) }
        cloud.meter(me, mac, at.plusMinutes(minutes + 5), 231.0)
    }

    /** Waits for [text], showing what is on screen when it doesn't come. */
    private fun see(text: String) = try { waitFor(text) } catch (e: Throwable) {
        // On timeout the whole semantics tree is dumped into the failure message.
        throw AssertionError("no '$text' in:\n" + compose.onAllNodes(isRoot()).onFirst().printToString(), e)
    }

    private fun openPower() {
        launch()
        compose.onNodeWithText("Power").performClick()
    }

    private fun openEnergy() {
        compose.onNodeWithText("Settings").performClick()
        compose.onNodeWithText("Energy").performClick()
    }

    @Test
    fun powerTabShowsTheDaysVoltageAndTheWeeksCuts() {
        cloud.placed(me, mac)
        // Readings of 230, 190 and 228 V at 9:00, 9:05 and 9:10 today, so 190 V is the
        // out-of-range reading that the Today view names.
        listOf(230.0, 190.0, 228.0).forEachIndexed { i, v -> cloud.meter(me, mac, today.plusMinutes(5L * i), v) }
        cut(45)
        openPower()
        see("45 min")
        // A single cut in the week is shown as "once".
        compose.onNodeWithText("once").assertExists()
        compose.onNodeWithText("Today").performClick()
        see("Voltage went out of range today: 190 to 216 V")
    }

    @Test
    fun theMonthShowsPastWeeksVoltageAndTheMonthsCuts() {
        cloud.placed(me, mac)
        // A 180 V reading 20 days ago and a cut 25 days ago both fall outside the week, so the
        // week shows "never" and only the Month view shows them.
        cloud.meter(me, mac, LocalDate.now().minusDays(20).atTime(9, 0), 180.0)
        cut(45, daysAgo = 25)
        openPower()
        see("never")
        compose.onNodeWithText("Month").performClick()
        see("Lowest reading 180 V")
        compose.onNodeWithText("1 day").assertExists()
        see("45 min")
    }

    /** Native graphics: the report's text is laid out with the real Paint's sizes and fonts. */
    @Test @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun theComplaintReportIsAPdfOfTheCuts() {
        cloud.placed(me, mac)
        cut(45)
        openPower()
        see("45 min")
        compose.onNodeWithText("Report for the electricity company (PDF)").performClick()
        // The report is shared through a chooser, which Robolectric's shadow catches as the next
        // started activity.
        val chooser = shadowOf(ctx as Application).nextStartedActivity
        // The chooser wraps the share intent, and that intent's stream extra is the PDF's content
        // URI.
        val pdf = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        // PDFBox loads the bytes read through the content resolver and strips out their text for
        // matching.
        val text = ctx.contentResolver.openInputStream(pdf)!!.use { Loader.loadPDF(it.readBytes()).use(PDFTextStripper()::getText) }
        assertTrue(text, "1 cuts, 45 minutes in total, the longest 45 minutes." in text)
        assertTrue(text, "${LocalDate.now().minusDays(2)} 20:00 → 20:45 · 45 min" in text)
    }

    @Test
    fun withoutAPlanThePowerTabShowsThePlanPrompt() {
        cloud.setPlan(me, null)
        openPower()
        see("Not in your plan")
        compose.onNodeWithText("See plans").assertExists()
    }

    @Test
    fun healthListsTheAppliancesAndOneThatStartsOften() {
        cloud.placed(me, mac, "kitchen")
        cloud.plugged(me, mac, 1, "fridge", 150.0)
        // Two weeks: the first week it ran once a day, this week it starts four times a day for as long.
        (13 downTo 0).forEach { d ->
            val day = LocalDate.now().minusDays(d.toLong()).atTime(1, 0)
            // Each day has eight 5-minute readings, with the fridge drawing 150 W in four of them.
            // The older week runs in one block, one start a day, while the last seven days
            // alternate, four starts a day, so only how often it starts changes.
            val on = if (d >= 7) listOf(1, 1, 1, 1, 0, 0, 0, 0) else listOf(1, 0, 1, 0, 1, 0, 1, 0)
            on.forEachIndexed { i, w -> cloud.meter(me, mac, day.plusMinutes(5L * i), 230.0, mapOf(1 to w * 150.0)) }
        }
        openPower()
        see("Appliance health")
        compose.onNodeWithText("Appliance health").performClick()
        see("Needs a look")
        compose.onNodeWithText("Fridge").performClick()
        see("It starts and stops much more often than usual.")
        compose.onNodeWithText("Share of the day the motor ran").assertExists()
    }

    @Test
    fun energyShowsThisMonthsUseTopConsumerAndProjection() {
        cloud.placed(me, mac, "kitchen")
        cloud.plugged(me, mac, 1, "fridge", 150.0)
        cloud.meter(me, mac, today, 230.0, kwh = mapOf(1 to 10.0))
        launch()
        see("Fridge")
        // The counter goes from 10 to 14.5 kWh after the screen first loaded, which is 4.5 kWh
        // used this month.
        cloud.meter(me, mac, today.plusHours(1), 230.0, kwh = mapOf(1 to 14.5))
        openEnergy()
        see("4.5 kWh")
        compose.onAllNodesWithText("Fridge").fetchSemanticsNodes().isNotEmpty()
        // The projection scales the month so far to the month's full length: on the 10th of a
        // 30-day month, 4.5 / 10 × 30 = 13.5, shown as 13.
        val projected = 4.5 / LocalDate.now().dayOfMonth * YearMonth.now().lengthOfMonth()
        see("On pace for ${projected.toInt()} kWh by month end")
    }

    @Test
    fun usageAndTheMonthlyReportShowTotalsAgainstLastMonth() {
        cloud.placed(me, mac, "kitchen")
        cloud.plugged(me, mac, 1, "fridge", 150.0)
        val last = YearMonth.now().minusMonths(1)
        cloud.meter(me, mac, last.atDay(10).atTime(10, 0), 230.0, kwh = mapOf(1 to 50.0))
        // Last month's counter rose from 50 to 54, a month of 4.0 kWh.
        cloud.meter(me, mac, last.atDay(10).atTime(12, 0), 230.0, kwh = mapOf(1 to 54.0))
        // The counter was reset since: this month counts from 0, 1 kWh by 8:00 and 3 by 9:00.
        cloud.meter(me, mac, today.minusHours(1), 230.0, kwh = mapOf(1 to 1.0))
        cloud.meter(me, mac, today, 230.0, kwh = mapOf(1 to 3.0))
        launch()
        openEnergy()
        compose.onNodeWithText("Usage and monthly report").performClick()
        see("3.0 kWh")
        compose.onNodeWithText("Monthly report").performClick()
        // 3.0 kWh against 4.0 kWh is 25% less.
        see("↓ 25% vs")
        compose.onNodeWithText("Peak day: the ${LocalDate.now().dayOfMonth} · 3.0 kWh").assertExists()
        compose.onNodeWithText("Previous month").performClick()
        see("4.0 kWh")
    }

    @Test
    fun theTariffSavesTheTierPricesAndTheBillFollows() {
        launch()
        compose.onNodeWithText("Settings").performClick()
        see("Enter your tier prices")
        compose.onNodeWithText("Electricity tariff").performClick()
        see("Price tiers")
        // Each price field gets its index plus one, so the tiers cost 1, 2 and 3 per kWh.
        compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().indices.forEach {
            compose.onAllNodes(hasSetTextAction())[it].performTextInput("${it + 1}")
        }
        compose.onNodeWithText("Save").performClick()
        see("Tier prices set")
        // 120 kWh billed as 50 at 1, 50 at 2 and 20 at 3 comes to 210.
        assertEquals(50 * 1.0 + 50 * 2.0 + 20 * 3.0, Store.tariff.bill(120.0)!!, 1e-9)
    }

    @Test
    fun monthKwhRestartsItsBaseWhenACounterIsReset() {
        cloud.placed(me, mac)
        cloud.plugged(me, mac, 1, "fridge", 150.0)
        cloud.meter(me, mac, today, 230.0, kwh = mapOf(1 to 10.0))
        launch()
        val fridge = { Store.home.devices.first() }
        // The counter reads 14, then 0.5, then 2.5. The drop to 0.5 is taken as a reset, the base
        // restarts there, and the month counts 2.5 − 0.5 = 2.0.
        listOf(14.0, 0.5, 2.5).forEachIndexed { i, k ->
            cloud.meter(me, mac, today.plusMinutes(5L * i), 230.0, kwh = mapOf(1 to k))
            // A refresh after each reading lets Store see every value in turn, including the drop.
            runBlocking { Store.refresh() }
        }
        assertEquals(2.0, Store.monthKwh(fridge()), 1e-9)
        assertEquals(2.0 / LocalDate.now().dayOfMonth * YearMonth.now().lengthOfMonth(), Store.projectedMonthKwh(), 1e-9)
    }

    @Test
    fun outagesAddUpTheirMinutes() {
        cloud.placed(me, mac)
        cut(30)
        cut(90, daysAgo = 3)
        launch()
        val o = runBlocking { Api2.outages(7) }
        // A 30-minute cut and a 90-minute cut give two cuts, 120 minutes in all, the longest 90.
        assertEquals(listOf(2, 120, 90), listOf(o.count, o.totalMinutes, o.longestMinutes))
    }
}
