package life.komin.app

/**
 * Chip click handler that places strip into room through Store.act.
 */
internal class StripAddedAction(
  private val say: (String) -> Unit,
  private val s: Str,
  private val room: Room,
  private val strip: Detected,
) : () -> Unit {
  override fun invoke() {
    // The third argument of act is left at its default.
    Store.act(say, s.stripAdded(room.title(s.ar))) { PlaceStripCallback(strip, room)() }
  }
}
