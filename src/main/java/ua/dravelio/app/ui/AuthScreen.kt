/*
 * Builds the sign-in form on top of AuthViewModel. Both text fields show the view model's state
 * and send each edit back to it. The button passes the focus manager, the view model and the
 * caller's success callback to the sign-in action. An effect watches the state's error and
 * restarts whenever it changes, and the scaffold holds the snackbar host. Only whether the code is
 * shown in clear is kept in the screen itself.
 */
package ua.dravelio.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import ua.dravelio.app.net.AuthData

/** Sign-in screen: identifier, authorization code and the "Авторизуватися" button. */
@Composable
fun AuthScreen(onSuccess: (AuthData) -> Unit) {
    // Inside App's NavHost, this view model belongs to the sign-in entry, so the entry created
    // after sign-out gets a fresh one.
    val vm: AuthViewModel = viewModel(factory = AuthViewModel.factory(LocalContext.current))
    val st = vm.state.collectAsState()
    val scope = rememberCoroutineScope()
    val snackbar = remember { SnackbarHostState() }
    val passVisible = remember { mutableStateOf(false) }
    val focus = LocalFocusManager.current

    // Keyed on the current error, the effect restarts whenever the error changes, including back
    // to null; the same error repeated does not restart it.
    LaunchedEffect(st.value.error, ErrorObserver(st, scope, snackbar))

    DravelioTheme {
        Scaffold(
            topBar = { DravelioTopBar() },
            snackbarHost = { SnackbarHost(snackbar) }
        ) { innerPadding ->
            Column(
                Modifier.padding(innerPadding).padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // The shown value comes only from the view-model state, so an edit appears once
                // the handler has passed it on; the stored last identifier shows here at start.
                OutlinedTextField(
                    value = st.value.uniqueNo,
                    onValueChange = UniqueNoChangeHandler(vm),
                    label = { Text("Ідентифікатор") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth()
                )
                // Masked unless passVisible is set by the trailing eye button, which the tests
                // click to see the typed code.
                OutlinedTextField(
                    value = st.value.password,
                    onValueChange = PasswordChangeHandler(vm),
                    label = { Text("Код авторизації") },
                    singleLine = true,
                    visualTransformation = if (passVisible.value) VisualTransformation.None else PasswordVisualTransformation(),
                    trailingIcon = { PasswordVisibilityButton(passVisible)() },
                    modifier = Modifier.fillMaxWidth()
                )
                // The label is drawn from the same state as the fields, and onSuccess is App's
                // navigation to the tank.
                Button(
                    onClick = SignInAction(focus, vm, onSuccess),
                    modifier = Modifier.fillMaxWidth()
                ) { SignInButtonLabel(st)(this) }
            }
        }
    }
}
