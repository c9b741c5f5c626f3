/*
 * Declares TempsWidget as a HomeWidget subclass that adds no members, so all its behavior is
 * inherited.
 */
package life.komin.app

class TempsWidget : HomeWidget()
