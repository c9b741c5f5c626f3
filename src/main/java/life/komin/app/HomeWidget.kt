package life.komin.app

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.widget.Toast
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The quick-controls widget, and the base of every other widget kind. Any update repaints all
 * widgets through [Widgets]; every tap broadcast ([Widgets.ACTION]) arrives here.
 */
open class HomeWidget : AppWidgetProvider() {

    override fun onUpdate(c: Context, mgr: AppWidgetManager, ids: IntArray) {
        val pending = goAsync()
        Widgets.refreshAll(c) { pending.finish() }
    }

    override fun onReceive(c: Context, intent: Intent) {
        super.onReceive(c, intent)
        if (intent.action != Widgets.ACTION) return
        val kind = intent.getStringExtra(Widgets.EXTRA_KIND) ?: return
        val id = intent.getStringExtra(Widgets.EXTRA_ID) ?: ""
        val pending = goAsync()
        CoroutineScope(Dispatchers.IO).launch {
            // A non-null result is a message for the user; then repaint with the new state.
            val err = Widgets.act(c, kind, id)
            if (err != null) withContext(Dispatchers.Main) {
                Toast.makeText(c, err, Toast.LENGTH_SHORT).show()
            }
            Widgets.refreshAll(c) { pending.finish() }
        }
    }
}
