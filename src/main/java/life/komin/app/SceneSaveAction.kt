package life.komin.app

internal suspend fun sceneSaveAction(sel: Scene, next: Map<String, Boolean?>) {
    // Builds one SceneAction per non-null entry of next; id, name, icon come from sel.
    Store.saveScene(
        sel.id, sel.name, sel.icon,
        next.mapNotNull { (e, on) -> on?.let { SceneAction(e, it) } },
    )
}
