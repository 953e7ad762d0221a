/*
 * Serializable auth payload with a required unique_no and an optional code defaulting to null.
 */
package ua.dravelio.app.net

import kotlinx.serialization.Serializable

@Serializable
data class AuthRequest(
    val unique_no: String,
    val code: String? = null
)
