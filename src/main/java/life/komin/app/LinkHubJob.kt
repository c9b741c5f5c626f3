/*
 * Searches for a hub, then reports that none was found or links it through Store.act.
 */
package life.komin.app

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal class LinkHubJob(
  private val say: (String) -> Unit,
  private val s: Str,
  private val busy: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    val found = Discovery.find()
    // With no hub, busy is cleared and the not-found message is shown without calling Store.
    if (found == null) {
      busy.value = false
      say(s.hubNotFound)
    } else {
      // Both callbacks given to act clear busy, and the first also shows its text.
      Store.act(
        {
          busy.value = false
          say(it)
        },
        s.hubLinked,
        { busy.value = false },
        LinkHubCallback(found),
      )
    }
  }
}
