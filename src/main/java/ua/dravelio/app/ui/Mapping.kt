/*
 * Converts LatestData into a TankUi, parsing numeric strings and taking tank.last_* values before
 * entry measurements.
 */
package ua.dravelio.app.ui

import ua.dravelio.app.net.LatestData

/**
 * Drops spaces and maps a decimal comma to a dot, so "1 234,5" becomes 1234.5; null or unparsable
 * text gives null.
 */
private fun String?.toD() = this?.replace(" ", "")?.replace(',', '.')?.toDoubleOrNull()

fun LatestData.toTankUi(): TankUi {
    val t = tank
    val e = entry
    val m = e.measurements

    val tankVolume = t.tank_volume_l.toD()

    // Пріоритет: з tank.last_*, якщо null — беремо з entry.measurements
    val volL    = t.last_vol_l.toD()   ?: m?.vol_l.toD()
    val volL15  = t.last_vol_l15.toD() ?: m?.vol_l15.toD()
    val density = t.last_density.toD() ?: m?.density.toD()
    val temp    = t.last_temp_c.toD()  ?: m?.temp_c.toD()
    val massKg  = t.last_mass_kg.toD() ?: m?.mass_kg.toD()
    val lastTs  = t.last_ts ?: e.captured_at

    // Without a stored percent, computes volume over capacity: 2500 of 10000 L gives 25.0; null if
    // either is missing or capacity is not positive.
    val fillPct = t.last_fill_pct.toD()
        ?: ((volL?.let { v -> tankVolume?.let { capacity ->
            if (capacity > 0) (v / capacity) * 100.0 else null
        }}))

    return TankUi(
        uniqueNo = t.unique_no,
        fuelType = t.fuel_type,
        location = t.location,
        tankVolumeL = tankVolume,
        lastVolL = volL,
        lastVolL15 = volL15,
        lastFillPct = fillPct,
        lastDensity = density,
        lastTempC = temp,
        lastMassKg = massKg,
        lastTsIso = lastTs
    )
}
