/*
 * Declares RoomWidget as a HomeWidget subclass that adds nothing of its own.
 */
package life.komin.app

class RoomWidget : HomeWidget()
