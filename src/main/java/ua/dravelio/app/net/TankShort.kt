/*
 * Serializable record pairing a Long id with its unique_no string.
 */
package ua.dravelio.app.net

import kotlinx.serialization.Serializable

@Serializable
data class TankShort(
    val id: Long,
    val unique_no: String
)
