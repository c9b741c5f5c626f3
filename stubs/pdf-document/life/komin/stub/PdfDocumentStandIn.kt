// Stand-in for android.graphics.pdf.PdfDocument under Robolectric, which has neither a shadow nor native code for it
// (src/test/resources/robolectric.properties registers it). Each page's canvas keeps the text drawn on it, where it
// was drawn, and PDFBox writes those lines into a real PDF, in a font the app ships (src/main/res/font).
package life.komin.stub

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.pdf.PdfDocument
import java.io.File
import java.io.OutputStream
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.PDPageContentStream
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.apache.pdfbox.pdmodel.font.PDType0Font
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(PdfDocument::class)
class PdfDocumentStandIn {
    private val pdf = PDDocument()
    private val fonts = mapOf(false to "geist_regular.ttf", true to "geist_bold.ttf")
        .mapValues { PDType0Font.load(pdf, File("src/main/res/font/${it.value}")) }

    /** A page's canvas: keeps each run of text with its place, under the translations that save and restore bound. */
    private class TextCanvas(private val w: Int, private val h: Int) : Canvas() {
        class Run(val text: String, val x: Float, val y: Float, val size: Float, val bold: Boolean, val color: Int)
        val runs = mutableListOf<Run>()
        private var dx = 0f
        private var dy = 0f
        private val saved = ArrayDeque<Pair<Float, Float>>()

        override fun getWidth() = w
        override fun getHeight() = h
        override fun save(): Int { saved.addLast(dx to dy); return saved.size }
        override fun restore() { saved.removeLast().let { dx = it.first; dy = it.second } }
        override fun translate(x: Float, y: Float) { dx += x; dy += y }
        override fun getClipBounds(bounds: Rect): Boolean { bounds.set(0, 0, width, height); return true }
        private fun text(t: CharSequence, x: Float, y: Float, p: Paint) {
            runs += Run(t.toString(), x + dx, y + dy, p.textSize, p.typeface?.isBold == true || p.isFakeBoldText, p.color)
        }
        override fun drawText(t: String, x: Float, y: Float, p: Paint) = text(t, x, y, p)
        override fun drawText(t: String, start: Int, end: Int, x: Float, y: Float, p: Paint) = text(t.substring(start, end), x, y, p)
        override fun drawText(t: CharSequence, start: Int, end: Int, x: Float, y: Float, p: Paint) = text(t.subSequence(start, end), x, y, p)
        override fun drawText(t: CharArray, index: Int, count: Int, x: Float, y: Float, p: Paint) = text(String(t, index, count), x, y, p)
        override fun drawTextRun(t: CharSequence, start: Int, end: Int, cs: Int, ce: Int, x: Float, y: Float, rtl: Boolean, p: Paint) =
            text(t.subSequence(start, end), x, y, p)
        override fun drawTextRun(t: CharArray, index: Int, count: Int, cs: Int, cc: Int, x: Float, y: Float, rtl: Boolean, p: Paint) =
            text(String(t, index, count), x, y, p)
    }

    @Implementation
    fun startPage(info: PdfDocument.PageInfo): PdfDocument.Page =
        PdfDocument.Page::class.java.getDeclaredConstructor(Canvas::class.java, PdfDocument.PageInfo::class.java)
            .apply { isAccessible = true }.newInstance(TextCanvas(info.pageWidth, info.pageHeight), info)

    @Implementation
    fun finishPage(page: PdfDocument.Page) {
        val canvas = page.canvas as TextCanvas
        val out = PDPage(PDRectangle(canvas.width.toFloat(), canvas.height.toFloat()))
        pdf.addPage(out)
        PDPageContentStream(pdf, out).use { s ->
            for (r in canvas.runs.filter { it.text.isNotBlank() }) {
                s.beginText()
                s.setFont(fonts.getValue(r.bold), r.size)
                s.setNonStrokingColor((r.color shr 16 and 255) / 255f, (r.color shr 8 and 255) / 255f, (r.color and 255) / 255f)
                // PDF counts y from the bottom of the page, Android from the top.
                s.newLineAtOffset(r.x, canvas.height - r.y)
                s.showText(r.text)
                s.endText()
            }
        }
    }

    @Implementation
    fun writeTo(out: OutputStream) = pdf.save(out)

    @Implementation
    fun close() = pdf.close()
}
