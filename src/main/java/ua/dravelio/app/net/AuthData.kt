/*
 * Serializable login payload: token, token type, expiry, tank summary and mode.
 */
package ua.dravelio.app.net

import kotlinx.serialization.Serializable

@Serializable
data class AuthData(
    val token: String,
    val token_type: String,
    val expires_in: Long,
    val tank: TankShort,
    val mode: String
)
