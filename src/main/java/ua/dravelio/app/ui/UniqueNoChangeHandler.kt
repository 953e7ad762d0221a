/*
 * Forwards each typed unique-number value unchanged to the view model's onUniqueNoChange.
 */
package ua.dravelio.app.ui

/** Обработчик ввода "Уникальный номер". */
class UniqueNoChangeHandler(
    private val viewModel: AuthViewModel,
) : (String) -> Unit {
    override fun invoke(value: String) = viewModel.onUniqueNoChange(value)
}
