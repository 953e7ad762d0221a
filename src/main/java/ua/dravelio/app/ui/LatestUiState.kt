/*
 * Immutable snapshot of the loading flag, error text, latest data and download time.
 */
package ua.dravelio.app.ui

import ua.dravelio.app.net.LatestData

data class LatestUiState(
    val isLoading: Boolean = false,
    val error: String? = null,
    val latest: LatestData? = null,
    val fetchedAtIso: String? = null, // коли скачали
)
