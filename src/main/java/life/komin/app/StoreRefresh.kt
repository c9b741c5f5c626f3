package life.komin.app

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Parse a raw remote response off the main thread. */
internal suspend fun parseRemote(text: String) = withContext(Dispatchers.Default) { Remote.parse(text) }
