package life.komin.app

private suspend fun runSceneBlock(sel: Scene) {
    // Only sel.id is used; other fields of sel are ignored.
    Store.runScene(sel.id)
}
