package life.komin.app

/** One plan: quotas, prices, names/features for both languages, and the Play product to buy it with. */
data class PlanInfo(
    val key: String,
    val rooms: Int?,
    val strips: Int?,
    val tvs: Boolean,
    val prices: Map<String, Int>,
    val playProduct: String,
    val nameEn: String = "",
    val nameAr: String = "",
    val featuresEn: List<String> = emptyList(),
    val featuresAr: List<String> = emptyList(),
    val free: Boolean = false,
    val family: Boolean = true,
) {
    /** Feature bullets in the requested language; falls back to the other language if that list is empty. */
    fun features(ar: Boolean): List<String> =
        if (ar) featuresAr.ifEmpty { featuresEn } else featuresEn.ifEmpty { featuresAr }
}
