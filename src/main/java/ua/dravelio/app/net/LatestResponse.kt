/*
 * Wraps a status, a LatestData and a Meta; each defaults to null, so decoding accepts payloads
 * that omit any of them.
 */
package ua.dravelio.app.net

import kotlinx.serialization.Serializable

@Serializable
data class LatestResponse(
    val status: String? = null,
    val data: LatestData? = null,
    val meta: Meta? = null,
)
