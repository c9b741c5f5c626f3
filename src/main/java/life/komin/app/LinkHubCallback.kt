/*
 * Suspending action that hands the found hub to Store.linkHub.
 */
package life.komin.app

internal class LinkHubCallback(private val hub: Discovery.Found) : suspend () -> Unit {
  override suspend fun invoke() {
    Store.linkHub(hub)
  }
}
