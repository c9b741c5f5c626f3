package life.komin.app

import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider
import java.io.File

internal suspend fun shareExportedData(context: Context, s: Str) {
    val json = Store.exportData()
    // The export travels as a file (cacheDir/exports, shared through the FileProvider), not as text inside the intent.
    val file = File(context.cacheDir, "exports").apply { mkdirs() }.resolve("komin-data.json").apply { writeText(json) }
    val send = Intent(Intent.ACTION_SEND).setType("application/json")
        .putExtra(Intent.EXTRA_SUBJECT, "komin-data.json")
        .putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, "${context.packageName}.files", file))
        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    context.startActivity(Intent.createChooser(send, s.downloadData))
}
