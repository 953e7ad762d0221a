/*
 * Bundles the latest tank data with the server's time string, which may be null.
 */
package ua.dravelio.app.data

import ua.dravelio.app.net.LatestData

data class LatestPayload(
	val data: LatestData,
	val fetchedAtIso: String?   // беремо з meta.server_time
)
