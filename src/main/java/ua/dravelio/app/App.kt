/*
 * Hosts two destinations: the sign-in screen, and a tank screen opened with the identifier the
 * server returned at sign-in. The tank destination starts loading through DashboardViewModel when
 * it is first shown. Until a reading exists it shows a spinner or the error text, and then it
 * hands the reading, refresh state and sign-in time to TankScreen. Sign-out clears the stored
 * token and returns to a new sign-in destination.
 */
package ua.dravelio.app

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import java.time.OffsetDateTime
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import ua.dravelio.app.data.TokenStore
import ua.dravelio.app.ui.AuthScreen
import ua.dravelio.app.ui.DashboardViewModel
import ua.dravelio.app.ui.DravelioTheme
import ua.dravelio.app.ui.TankScreen
import ua.dravelio.app.ui.toTankUi

@Composable
fun App() {
    val nav = rememberNavController()
    NavHost(nav, startDestination = Screen.Auth.route) {
        composable(Screen.Auth.route) {
            // Sign-in stays on the back stack here; sign-out later removes it with popUpTo.
            AuthScreen(onSuccess = { auth -> nav.navigate(Screen.tankRoute(auth.tank.unique_no)) })
        }
        composable(Screen.Tank.route) { entry ->
            val uniqueNo = entry.arguments?.getString("uniqueNo").orEmpty()
            val context = LocalContext.current
            val vm: DashboardViewModel = viewModel(factory = DashboardViewModel.factory(context))
            val st by vm.state.collectAsState()
            // Sign-out navigates after the store's IO, which must be back on the main thread.
            val scope = rememberCoroutineScope { Dispatchers.Main }
            // Taken once when this entry is first composed, so refreshes don't move it; a new
            // visit to the route gets a new time.
            val authTimeIso = remember { OffsetDateTime.now().toString() }
            // Keyed on the identifier, so recompositions don't reload; only onRefresh loads the
            // same tank again.
            LaunchedEffect(uniqueNo) { vm.load(uniqueNo) }

            val latest = st.latest
            // Once a reading has arrived, the tank screen stays up during later loads, and
            // isRefreshing shows the reload.
            if (latest != null) {
                TankScreen(
                    tank = latest.toTankUi(),
                    authTimeIso = authTimeIso,
                    onRefresh = { vm.load(uniqueNo) },
                    onLogout = {
                        scope.launch {
                            TokenStore(context.applicationContext).clear()
                            // Popping up to Auth inclusively removes the old sign-in entry and the
                            // tank entry above it, so back cannot return to the tank.
                            nav.navigate(Screen.Auth.route) { popUpTo(Screen.Auth.route) { inclusive = true } }
                        }
                    },
                    isRefreshing = st.isLoading,
                    fetchedAtIso = st.fetchedAtIso
                )
            } else DravelioTheme {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    // load() clears the error when it starts, so no error means loading.
                    val error = st.error
                    if (error == null) CircularProgressIndicator()
                    else Text(error, color = MaterialTheme.colorScheme.error)
                }
            }
        }
    }
}
