/*
 * Draws the entry at an index as a StripOutletsCard, passing on nav and say.
 */
package life.komin.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class HomeScreenItem(
  private val items: List<Any?>,
  private val nav: Nav,
  private val say: (String) -> Unit,
) {
  @Composable
  operator fun invoke(
    scope: LazyItemScope,
    index: Int,
  ) {
    // The cast throws if the entry is not a StripRef.
    val ref = items[index] as StripRef
    StripOutletsCard(ref, nav, say)
  }
}
