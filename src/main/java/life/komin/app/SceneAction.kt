package life.komin.app

// One device of a scene and the state the scene puts it in.
data class SceneAction(val deviceId: String, val on: Boolean)
