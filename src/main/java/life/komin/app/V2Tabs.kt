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

// ---- Salat: prayer times ---------------------------------------------------

private val ANCHORS = listOf("fajr", "sunrise", "dhuhr", "asr", "maghrib", "isha")

/** Parses an ISO offset timestamp into the system zone, or null if it can't be parsed. */
private fun zoned(iso: String): ZonedDateTime? {
    return try { OffsetDateTime.parse(iso).atZoneSameInstant(ZoneId.systemDefault()) } catch (_: Exception) { null }
}

/** Format an ISO timestamp as a 12-hour clock time, localised (am/pm or ص/م). */
fun clock12(iso: String, ar: Boolean): String {
    // On a parse failure, characters 12–16 of the raw string are shown, e.g. "HH:mm" from
    // "yyyy-MM-ddTHH:mm…", as an unconverted 24-hour time.
    val zdt = zoned(iso) ?: return iso.take(16).takeLast(5)
    return clock12(zdt.toLocalTime(), ar)
}

/** Format a [LocalTime] as a 12-hour clock time, localised (am/pm or ص/م). */
fun clock12(t: LocalTime, ar: Boolean): String {
    // Hours 0 and 12 both display as 12: 00:05 gives "12:05 am" and 12:30 gives "12:30 pm".
    var h = t.hour % 12
    if (h == 0) h = 12
    val m = "%02d".format(t.minute)
    val suf = if (t.hour < 12) (if (ar) "ص" else "am") else (if (ar) "م" else "pm")
    return "$h:$m $suf"
}

/** Human day label: Today / Yesterday / weekday name / date. */
@Composable
private fun dayWord(iso: String): String {
    val ar = str().ar
    val s = str2()
    val zdt = zoned(iso) ?: return ""
    val date = zdt.toLocalDate()
    val today = LocalDate.now()
    return when {
        date == today -> s.today
        date == today.minusDays(1) -> s.yesterday
        // Dates 2–6 days back show the weekday name, and so do future dates, since their
        // difference is negative.
        today.toEpochDay() - date.toEpochDay() < 7 ->
            date.dayOfWeek.getDisplayName(TextStyle.FULL, if (ar) Locale.forLanguageTag("ar-EG") else Locale.ENGLISH)
        else -> date.format(DateTimeFormatter.ofPattern("d/M"))
    }
}
