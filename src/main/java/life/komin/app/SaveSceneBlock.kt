package life.komin.app

private suspend fun saveSceneBlock(sel: Scene, next: Map<String, Boolean>) {
    // Builds one SceneAction per entry of next; id, name, icon come from sel.
    Store.saveScene(
        sel.id, sel.name, sel.icon,
        next.map { (e, on) -> SceneAction(e, on) },
    )
}
