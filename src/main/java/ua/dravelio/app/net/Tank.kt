/*
 * Holds one decoded tank record: only id and unique_no are required, and every reading is a
 * nullable string that is null when its key is absent.
 */
package ua.dravelio.app.net

import kotlinx.serialization.Serializable

/**
 * Serialized keys follow the property names as written, so renaming a property changes which field
 * it reads.
 */
@Serializable
data class Tank(
    val id: Long,
    val unique_no: String,
    val fuel_type: String? = null,
    val location: String? = null,
    val tank_volume_l: String? = null,
    val last_vol_l: String? = null,
    val last_fill_pct: String? = null,
    val last_vol_l15: String? = null,
    val last_density: String? = null,
    val last_mass_kg: String? = null,
    val last_temp_c: String? = null,
    val last_ts: String? = null
)
