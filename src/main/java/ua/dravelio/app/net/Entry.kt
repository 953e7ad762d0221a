/*
 * Serializable record with a required id; value, captured_at and measurements default to null when
 * absent.
 */
package ua.dravelio.app.net

import kotlinx.serialization.Serializable

@Serializable
data class Entry(
    val id: Long,
    val value: Double? = null,
    val captured_at: String? = null,
    val measurements: Measurements? = null
)
