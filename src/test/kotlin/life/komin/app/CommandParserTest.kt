/*
 * Checks CommandParser.parse, a function of the command text, a device list and a room list, by
 * comparing the Result it returns with whole expected values. The tests feed English and Arabic
 * sentences and check switches, timers, questions, usage queries and room handling, all against
 * the same four devices in two rooms.
 */
package life.komin.app

import life.komin.app.CommandParser.Place
import life.komin.app.CommandParser.Result
import life.komin.app.CommandParser.Target
import org.junit.Assert.assertEquals
import org.junit.Test

/** The rules of [CommandParser]: numbers, Arabic forms, rooms and timers. */
class CommandParserTest {
    /**
     * Devices 1 and 2 are in room r1 and devices 3 and 4 in r2, so a room's expected ids are 1, 2
     * or 3, 4, and the whole-home case lists all four in order.
     */
    private val devices = listOf(
        Target("1", "Heater", "heater", "r1"), Target("2", "TV", "tv", "r1"),
        Target("3", "Kettle", "kettle", "r2"), Target("4", "Lamp", "lamp", "r2"),
    )

    private fun parse(text: String) = CommandParser.parse(text, devices, listOf(Place("r1", "Bedroom", "bedroom"), Place("r2", "Kitchen", "kitchen")))

    @Test
    fun aDelayInDigitsWordsOrArabicDigitsMakesATimerWithinADay() {
        assertEquals(Result.Timer(false, listOf("1"), 5), parse("turn off the heater in 5 minutes"))
        assertEquals(Result.Timer(true, listOf("3"), 15), parse("turn on the kettle after fifteen minutes"))
        assertEquals(Result.Timer(false, listOf("1"), 10), parse("اطفي الدفاية بعد ١٠ دقايق"))
        // 2000 minutes is longer than a day of 1440 minutes, so no timer is made and the command
        // comes back as an immediate switch.
        assertEquals(Result.Switch(false, listOf("1")), parse("turn off the heater in 2000 minutes"))
    }

    @Test
    fun arabicFormsAreNormalizedAndLoseTheirPrefixes() {
        assertEquals(Result.Switch(false, listOf("1")), parse("إطفي الدفاية"))
        assertEquals(Result.Switch(true, listOf("1")), parse("شغّل الدفايه"))
        assertEquals(Result.Switch(false, listOf("1", "2", "3", "4")), parse("اطفي كل حاجة"))
        assertEquals(Result.UsageToday, parse("صرفنا كام النهارده؟"))
    }

    @Test
    fun aRoomTakesItsDevicesOrNarrowsTheNamedOnes() {
        assertEquals(Result.Switch(false, listOf("1", "2")), parse("turn off the bedroom"))
        // Naming the lamp and the kitchen keeps only device 4, the named device that sits in r2.
        assertEquals(Result.Switch(true, listOf("4")), parse("turn on the lamp in the kitchen"))
        assertEquals(Result.Timer(false, listOf("1", "2"), 30), parse("turn off the bedroom in 30 minutes"))
    }

    @Test
    fun aQuestionNeverSwitches() {
        // A question gives Ask with the ids it names and never a Switch, even when it says on or
        // off.
        assertEquals(Result.Ask(listOf("2")), parse("is the TV on"))
        assertEquals(Result.Ask(listOf("3")), parse("Is the kettle off?"))
        assertEquals(Result.Ask(listOf("3")), parse("is the kettle off"))
        assertEquals(Result.Ask(listOf("1")), parse("هل طفيت الدفاية"))
        assertEquals(Result.Ask(listOf("1", "2")), parse("is the bedroom off"))
        assertEquals(Result.UsageToday, parse("How much did we use today?"))
    }
}
