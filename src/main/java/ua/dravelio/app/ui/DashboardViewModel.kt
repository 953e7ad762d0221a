/*
 * Loads the latest data for an identifier from Repository and publishes it, with its fetch time,
 * as LatestUiState for the UI to observe. load marks the state as loading, then replaces the whole
 * state with either the data or the error message.
 */
package ua.dravelio.app.ui

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import ua.dravelio.app.data.Repository
import ua.dravelio.app.data.TokenStore

class DashboardViewModel(
    private val repo: Repository
) : ViewModel() {

    private val _state = MutableStateFlow(LatestUiState())
    val state: StateFlow<LatestUiState> = _state

    fun load(uniqueNo: String) {
        // Set synchronously so observers see loading at once; copy keeps the previous data visible
        // until the request finishes.
        _state.value = _state.value.copy(isLoading = true, error = null)
        viewModelScope.launch {
            // Each call launches its own coroutine, so with overlapping calls whichever finishes
            // last decides the state; on failure, latest and fetchedAtIso become null.
            runCatching { repo.latestWithMeta(uniqueNo) }
                .onSuccess { payload ->
                    _state.value = LatestUiState(isLoading = false, error = null, latest = payload.data, fetchedAtIso = payload.fetchedAtIso)
                }
                .onFailure { e ->
                    _state.value = LatestUiState(isLoading = false, error = e.message, latest = null, fetchedAtIso = null)
                }
        }
    }

    companion object {
        /**
         * A TokenStore is created here only to build the Repository; any modelClass gets a
         * DashboardViewModel.
         */
        fun factory(context: Context) = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                val appContext = context.applicationContext
                val store = TokenStore(appContext)
                val repo = Repository(appContext, store)
                return DashboardViewModel(repo) as T
            }
        }
    }
}
