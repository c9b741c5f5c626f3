/*
 * Orders VoltDay values by their date field, ascending, using compareValues.
 */
package life.komin.app

import kotlin.comparisons.compareValues

class VoltDayDateComparator : Comparator<VoltDay> {
    override fun compare(a: VoltDay, b: VoltDay) =
        compareValues(a.date, b.date)
}
