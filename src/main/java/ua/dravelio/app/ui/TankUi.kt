/*
 * Flat tank snapshot with parsed numeric readings; only uniqueNo is non-null, and lastSource
 * defaults to null.
 */
package ua.dravelio.app.ui

data class TankUi(
    val uniqueNo: String,
    val fuelType: String?,
    val location: String?,
    val tankVolumeL: Double?,
    val lastVolL: Double?,
    val lastVolL15: Double?,
    val lastFillPct: Double?,
    val lastDensity: Double?,
    val lastTempC: Double?,
    val lastMassKg: Double?,
    val lastTsIso: String?,  // ISO string
    val lastSource: String? = null,
)
