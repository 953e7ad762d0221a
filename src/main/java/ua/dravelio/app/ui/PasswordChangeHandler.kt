/*
 * Forwards each typed password value unchanged to the view model's onPasswordChange.
 */
package ua.dravelio.app.ui

/** Обработчик ввода "Пароль". */
class PasswordChangeHandler(
    private val viewModel: AuthViewModel,
) : (String) -> Unit {
    override fun invoke(value: String) = viewModel.onPasswordChange(value)
}
