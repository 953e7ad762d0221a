/*
 * A composable button label driven by the auth UI state, showing a small spinner while loading and
 * the sign-in text otherwise.
 */
package ua.dravelio.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** Ярлык кнопки (показывает спиннер во время загрузки). */
class SignInButtonLabel(
    private val st: State<AuthUiState>,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
        // Reading st.value during composition makes the label recompose whenever isLoading flips.
        if (st.value.isLoading) {
            // Sized at 18dp with a 2dp stroke so it fits inside the button row.
            CircularProgressIndicator(
                modifier = Modifier.size(18.dp),
                strokeWidth = 2.dp,
            )
        } else {
            Text("Авторизуватися")
        }
    }
}
