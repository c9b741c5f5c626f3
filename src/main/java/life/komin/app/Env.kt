package life.komin.app

object Env {
    /** Server used by default. */
    const val DEFAULT_SERVER = "https://api.service.example"

}
