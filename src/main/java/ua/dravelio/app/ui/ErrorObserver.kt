/*
 * Invoked as a suspend effect, it shows the auth state's current error text in a snackbar.
 */
package ua.dravelio.app.ui

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Когда появляется текст ошибки в VM, показываем Snackbar.
 */
class ErrorObserver(
    private val st: State<AuthUiState>,
    private val scope: CoroutineScope,
    private val snackbar: SnackbarHostState,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(effectScope: CoroutineScope) {
        // A null error shows nothing, and the snackbar is launched in the constructor's scope, so
        // invoke returns without waiting for it.
        st.value.error?.let { msg ->
            scope.launch { snackbar.showSnackbar(msg) }
        }
    }
}
