/*
 * Assembles a power-quality report as a list of (text, style) pairs and renders it to a multi-page
 * A4 PDF, which is then offered through the system share sheet. share adds the lines in a fixed
 * order: title, account and timestamp, the normal band, a per-day voltage table, the outage list
 * and a closing note. Each string is chosen by the flag passed to localized. shareLines lays out
 * each pair with StaticLayout and starts a new page when the next block would cross the bottom
 * margin. It then writes the file under cache/reports and grants read access to the receiving app
 * through a FileProvider URI.
 */
package life.komin.app

import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.pdf.PdfDocument
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import androidx.core.content.FileProvider
import java.io.File

/**
 * Builds the power-quality report: voltage by day (lowest / average / highest,
 * and minutes outside the normal band), the power cuts from the outage log, and
 * the home's normal range.
 *
 * Rendered with the platform PdfDocument. The file goes to cache/reports and is
 * shared through FileProvider.
 */
object ComplaintPdf {

    // A4 portrait, in points.
    private const val PAGE_WIDTH = 595
    private const val PAGE_HEIGHT = 842
    /**
     * Applied on every side, so text wraps at 595 − 2·48 = 499 points.
     */
    private const val MARGIN = 48

    fun share(
        ctx: Context,
        day: PowerDay?,
        month: List<VoltDay>?,
        cuts: Outages?,
        s2: S2
    ) {
        val ar = s2.ar
        val lines = mutableListOf<Pair<String, Int>>() // text, style (0 body, 1 title, 2 heading, 3 note)

        lines += localized(ar, "Power quality report", "تقرير جودة الكهربا") to 1
        lines += localized(ar,
            "Measured by Komin smart strips at home",
            "اتقاس بمشتركات كومِن الذكية في البيت") to 3
        lines += "${localized(ar, "Account", "الحساب")}: ${Store.userName}" to 0
        lines += localized(ar, "Made on", "اتعمل يوم") + ": " +
            java.time.LocalDateTime.now().format(
                java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")
            ) to 0
        // The normal-band line is omitted when day is null.
        if (day != null)
            lines += localized(ar,
                "Normal voltage: ${day.low}–${day.high} V",
                "الجهد الطبيعي: ${day.low}–${day.high} فولت") to 0
        lines += "" to 0

        // Voltage by day
        val voltDays = month ?: day?.week.orEmpty()
        // Days with no minimum reading are dropped. If month is null, the week from day is used.
        // With neither, the list is empty and the whole section is left out.
        val days = voltDays.filter { it.summary.min != null }
        if (days.isNotEmpty()) {
            lines += localized(ar, "Voltage by day", "الجهد يوم بيوم") to 2
            lines += localized(ar,
                "Date · lowest · average · highest · minutes too low · minutes too high",
                "التاريخ · أقل · متوسط · أعلى · دقايق تحت الطبيعي · دقايق فوق الطبيعي") to 3
            for (d in days) {
                val s = d.summary
                // A missing lowest, average or highest value prints as a dash.
                lines += "${d.date} · ${s.min?.let { fmt0(it) } ?: "—"} · ${s.avg?.let { fmt0(it) } ?: "—"} · " +
                    "${s.max?.let { fmt0(it) } ?: "—"} · ${s.minutesLow} · ${s.minutesHigh}" to 0
            }
            lines += "" to 0
        }

        // Power cuts
        val list = cuts?.list.orEmpty()
        // The heading always prints, so an empty or null outage list still produces the "no power
        // cuts" sentence.
        lines += localized(ar, "Power cuts", "انقطاع الكهربا") to 2
        if (list.isEmpty()) {
            lines += localized(ar,
                "No power cuts in this period.",
                "الكهربا ماقطعتش في الفترة دي.") to 0
        } else {
            lines += localized(ar,
                "${list.size} cuts, ${cuts?.totalMinutes ?: 0} minutes in total, " +
                    "the longest ${cuts?.longestMinutes ?: 0} minutes.",
                "${list.size} مرة، إجمالي ${cuts?.totalMinutes ?: 0} دقيقة، " +
                    "أطولها ${cuts?.longestMinutes ?: 0} دقيقة.") to 0
            for (o in list) {
                // Keeps the first 16 characters and swaps T for a space, so yyyy-MM-ddTHH:mm:ss
                // becomes yyyy-MM-dd HH:mm.
                val from = o.start.take(16).replace('T', ' ')
                // Only the last five characters, HH:mm, remain for the end, so no date is shown
                // for it.
                val to   = o.end.take(16).replace('T', ' ').takeLast(5)
                // A cut whose start is not exact gets a suffix saying the start is estimated.
                val note = if (o.startExact) ""
                           else localized(ar, " (start estimated)", " (البداية تقريبية)")
                lines += "$from → $to · ${o.minutes} ${localized(ar, "min", "دقيقة")}$note" to 0
            }
        }
        lines += "" to 0
        lines += localized(ar,
            "Readings every 5 minutes from each strip's own meter. " +
                "Times are local.",
            "القراءات كل 5 دقايق من عداد كل مشترك نفسه. " +
                "المواعيد بتوقيت مصر.") to 3

        // The name carries today's local date, so a second report on the same day overwrites the
        // first in cache/reports.
        shareLines(ctx, "komin-power-${java.time.LocalDate.now()}.pdf",
            lines, s2.complaintPdf)
    }

    private fun localized(ar: Boolean, en: String, arabic: String) = if (ar) arabic else en

    /**
     * Render the given (text, style) lines to an A4 PDF in cache/reports and
     * open the share sheet.
     */
    fun shareLines(
        ctx: Context,
        fileName: String,
        lines: List<Pair<String, Int>>,
        chooserTitle: String
    ) {
        val doc = PdfDocument()
        var pageNo = 1
        var page = doc.startPage(
            PdfDocument.PageInfo.Builder(PAGE_WIDTH, PAGE_HEIGHT, pageNo).create())
        // Top of the next block, in points from the page top.
        var y = MARGIN.toFloat()

        // Closes the current page and opens the next numbered one, resetting y to the top margin.
        // It mutates the captured page, pageNo and y.
        fun newPage() {
            doc.finishPage(page)
            pageNo += 1
            page = doc.startPage(PdfDocument.PageInfo.Builder(PAGE_WIDTH, PAGE_HEIGHT, pageNo).create())
            y = MARGIN.toFloat()
        }

        for ((text, style) in lines) {
            val paint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
                color = when (style) {
                    3 -> 0xFF5B6470.toInt() // note
                    else -> 0xFF14171C.toInt()
                }
                textSize = when (style) {
                    1 -> 22f   // title
                    2 -> 15f   // heading
                    3 -> 10f   // note
                    else -> 11.5f
                }
                typeface = if (style == 1 || style == 2) Typeface.DEFAULT_BOLD
                           else Typeface.DEFAULT
            }
            // A space stands in for an empty string so that blank lines still get one line of
            // height and act as spacers.
            val safe = if (text.isEmpty()) " " else text
            val layout = StaticLayout.Builder
                .obtain(safe, 0, safe.length, paint, PAGE_WIDTH - 2 * MARGIN)
                .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                .setLineSpacing(2f, 1f)
                .build()
            // A block moves whole to a new page when it would cross the bottom margin; it is never
            // split.
            if (y + layout.height > PAGE_HEIGHT - MARGIN) { newPage() }
            // Translating puts the layout origin at the left margin and the current y.
            // save/restore stops that offset from piling up across lines.
            page.canvas.save()
            page.canvas.translate(MARGIN.toFloat(), y)
            layout.draw(page.canvas)
            page.canvas.restore()
            // Titles get 10 points of extra space below; every other style gets 4.
            y += layout.height + (if (style == 1) 10f else 4f)
        }
        // The last page must be finished before writeTo.
        doc.finishPage(page)

        val dir = File(ctx.cacheDir, "reports").apply { mkdirs() }
        val out = File(dir, fileName)
        out.outputStream().use { doc.writeTo(it) }
        doc.close()

        // The authority is the package name plus ".files" and has to match the app's declared
        // FileProvider. The read flag lets the chosen app open the URI.
        val uri = FileProvider.getUriForFile(ctx, "${ctx.packageName}.files", out)
        ctx.startActivity(
            Intent.createChooser(
                Intent(Intent.ACTION_SEND).setType("application/pdf")
                    .putExtra(Intent.EXTRA_STREAM, uri)
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION),
                chooserTitle
            )
        )
    }
}
