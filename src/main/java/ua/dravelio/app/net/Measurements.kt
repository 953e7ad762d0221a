/*
 * Holds one record of measurement values decoded with kotlinx.serialization, keeping every value
 * as a nullable string without any numeric parsing.
 */
package ua.dravelio.app.net

import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so keys absent from the input decode as null instead of failing.
 */
@Serializable
data class Measurements(
    // lvl_mm и water_mm бывают строкой или числом — приводим к строке всегда.
    @Serializable(with = StringOrNumberAsStringSerializer::class) val lvl_mm: String? = null,
    val vol_l: String? = null,
    val vol_l15: String? = null,
    val temp_c: String? = null,
    val density: String? = null,
    val mass_kg: String? = null,
    @Serializable(with = StringOrNumberAsStringSerializer::class) val water_mm: String? = null,
    val water_vol_l: String? = null,
    val source: String? = null,
    val note: String? = null
)
