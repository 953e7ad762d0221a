/*
 * Serializable response wrapper: a status string plus an optional payload and message.
 */
package ua.dravelio.app.net

import kotlinx.serialization.Serializable

@Serializable
data class ApiEnvelope<T>(
    val status: String,
    val data: T? = null,
    val message: String? = null
)
