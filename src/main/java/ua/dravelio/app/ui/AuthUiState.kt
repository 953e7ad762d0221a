/*
 * Immutable form state for sign-in: defaults give empty fields, not loading and no error.
 */
package ua.dravelio.app.ui

data class AuthUiState(
    val uniqueNo: String = "",
    val password: String = "",
    val isLoading: Boolean = false,
    val error: String? = null
)
