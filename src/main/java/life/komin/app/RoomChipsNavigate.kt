/*
 * Click action that navigates to the route built from the room's id.
 */
package life.komin.app

internal class RoomChipsNavigate(
  private val nav: Nav,
  private val room: Room,
) : () -> Unit {
  override fun invoke() {
    nav.go(Route.RoomR(room.id))
  }
}
