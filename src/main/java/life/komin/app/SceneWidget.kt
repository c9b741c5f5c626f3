/*
 * Declares SceneWidget as a HomeWidget subclass that adds no members of its own.
 */
package life.komin.app

class SceneWidget : HomeWidget()
