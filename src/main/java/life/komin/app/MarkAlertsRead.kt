package life.komin.app

/**
 * Only forwards to Store; being suspend, it must be called from a coroutine.
 */
private suspend fun markAlertsRead() { Store.markAlertsRead() }

/** The Alerts screen's mark-read step, for Store.act. */
fun markAlertsSeenAction(): suspend () -> Unit = ::markAlertsRead
