package life.komin.app

// Voltage and temperature protection settings for the panel.
data class Protection(
    val enabled: Boolean = true,
    val vMin: Int = 190,
    val vMax: Int = 250,
    val tempWarn: Int = 55,
    val tempCut: Int = 70,
)
