package life.komin.app

import android.content.Context
import android.content.Intent

internal suspend fun shareExportedData(context: Context, s: Str) {
    val json = Store.exportData()
    // The whole export travels as text inside the intent, not as a file.
    val send = Intent(Intent.ACTION_SEND).setType("application/json")
        .putExtra(Intent.EXTRA_SUBJECT, "komin-data.json")
        .putExtra(Intent.EXTRA_TEXT, json)
    context.startActivity(Intent.createChooser(send, s.downloadData))
}
