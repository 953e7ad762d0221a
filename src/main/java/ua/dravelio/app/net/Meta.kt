/*
 * Serializable response metadata; both fields default to null when absent.
 */
package ua.dravelio.app.net

import kotlinx.serialization.Serializable

@Serializable
data class Meta(
    val empty: Boolean? = null,
    val server_time: String? = null
)
