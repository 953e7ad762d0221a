/*
 * Holds the sign-in screen's input and status in a StateFlow and turns a login attempt into either
 * a success callback or an error message for the UI. On creation it restores the last saved
 * identifier from TokenStore, and each field edit clears any shown error. signIn checks both
 * fields, calls Repository.login, records the result in lastAuth and saves the identifier.
 * Failures are logged and mapped to text: the server's JSON "message" first, then a fixed text per
 * HTTP status, then the exception's own message.
 */
package ua.dravelio.app.ui

import android.content.Context
import android.os.Build
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import org.json.JSONObject
import retrofit2.HttpException
import ua.dravelio.app.data.Repository
import ua.dravelio.app.data.TokenStore
import ua.dravelio.app.net.AuthData

class AuthViewModel(
    private val repo: Repository,
    private val store: TokenStore
) : ViewModel() {

    private val _state = MutableStateFlow(AuthUiState())
    val state: StateFlow<AuthUiState> = _state
    /**
     * Set only after a successful login; it stays null until then, and a later failed attempt does
     * not clear it.
     */
    var lastAuth: AuthData? = null
        private set
    
    init {
        viewModelScope.launch {
            // A failing store read is swallowed, so the identifier simply stays empty instead of
            // crashing the coroutine.
            val lastUnique = runCatching { store.getLastUnique() }.getOrNull()
            if (!lastUnique.isNullOrBlank()) {
                _state.value = _state.value.copy(uniqueNo = lastUnique)
            }
        }
    }

    fun onUniqueNoChange(v: String) { _state.value = _state.value.copy(uniqueNo = v, error = null) }
    fun onPasswordChange(v: String) { _state.value = _state.value.copy(password = v, error = null) }

    fun signIn(onSuccess: (AuthData) -> Unit) {
        // The snapshot is taken before launching, so the coroutine checks and sends these values
        // even if the fields change meanwhile.
        val s = _state.value
        viewModelScope.launch {
            runCatching {
                _state.value = s.copy(isLoading = true, error = null)

                // require throws IllegalArgumentException, which runCatching catches; its message
                // then becomes the shown error.
                require(s.uniqueNo.isNotBlank()) { "Введи ідентифікатор" }
                require(s.password.isNotBlank()) { "Введи код авторизації" }

                val auth = repo.login(s.uniqueNo, s.password)
                lastAuth = auth
                // Зберігаємо останній унікальний номер
                runCatching { store.saveLastUnique(s.uniqueNo) }
                // The callback runs before isLoading is cleared; if it throws, onFailure shows an
                // error even though lastAuth is already set.
                onSuccess(auth)
                _state.value = _state.value.copy(isLoading = false, error = null)
            }.onFailure { ex ->
                Log.e("AuthViewModel", "signIn failed on device=${Build.MANUFACTURER} ${Build.MODEL}, api=${Build.VERSION.SDK_INT}", ex)
                // For example, a 401 with body {"message":"x"} shows "x", a 401 with a non-JSON
                // body shows the fixed 401 text, and a 500 without a message shows "HTTP 500".
                val msg = when (ex) {
                    is HttpException -> {
                        val responseBody = ex.response()?.errorBody()?.string()
                        val serverMessage = responseBody?.let {
                            try {
                                val obj = JSONObject(it)
                                if (obj.has("message")) obj.getString("message") else null
                            } catch (_: Exception) { null }
                        }
                        serverMessage ?: when (ex.code()) {
                            401 -> "Невірний ідентифікатор або код авторизації."
                            403 -> "Доступ заборонено."
                            404 -> "Ендпоїнт авторизації не знайдено (AUTH_PATH)."
                            422 -> "Некоректні дані запиту (unique_no / code)."
                            else -> "HTTP ${ex.code()}"
                        }
                    }
                    is IllegalArgumentException -> ex.message ?: "Перевір дані авторизації."
                    else -> ex.message ?: "Помилка авторизації."
                }
                _state.value = _state.value.copy(isLoading = false, error = msg)
            }
        }
    }

    companion object {
        /**
         * The factory ignores modelClass and always builds an AuthViewModel, which is why the cast
         * is unchecked.
         */
        fun factory(context: Context) = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                val appCtx = context.applicationContext
                val store = TokenStore(appCtx)
                val repo = Repository(appCtx, store)
                return AuthViewModel(repo, store) as T
            }
        }
    }
}
