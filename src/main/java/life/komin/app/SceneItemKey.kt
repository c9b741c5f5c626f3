package life.komin.app

// Default item key and content type: none.
private object SceneItemKey : (Any?) -> Nothing? { override fun invoke(o: Any?) = null }
