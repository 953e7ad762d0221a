package ua.dravelio.app.ui

import androidx.compose.ui.focus.FocusManager
import ua.dravelio.app.net.AuthData

/**
 * Обработчик кнопки "Авторизуватися".
 * Сначала снимаем фокус с полей, затем вызываем VM.signIn.
 */
class SignInAction(
    private val focus: FocusManager,
    private val vm: AuthViewModel,
    private val onSuccess: (AuthData) -> Unit,
) : () -> Unit {
    override fun invoke() {
        // force = true clears focus even if the focused field would keep it, before signIn starts.
        focus.clearFocus(force = true)
        vm.signIn(onSuccess)
    }
}
