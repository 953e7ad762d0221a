/*
 * A composable icon button that flips a Boolean flag held in a caller-supplied MutableState, so
 * anything else reading that state sees each toggle.
 */
package ua.dravelio.app.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/** Кнопка-иконка "показать/скрыть пароль". */
class PasswordVisibilityButton(
    private val passVisible: MutableState<Boolean>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        IconButton(onClick = { passVisible.value = !passVisible.value }) {
            // Shows VisibilityOff while the flag is true and Visibility while it is false.
            Icon(
                if (passVisible.value) Icons.Filled.VisibilityOff else Icons.Filled.Visibility,
                contentDescription = null,
            )
        }
    }
}
