package life.komin.app

/** A city with Arabic and English names and coordinates. */
data class City(val key: String, val ar: String, val en: String, val lat: Double, val lng: Double) {
    /**
     * The flag picks the language, with no fallback for empty names.
     */
    fun name(ar: Boolean) = if (ar) this.ar else this.en
}
