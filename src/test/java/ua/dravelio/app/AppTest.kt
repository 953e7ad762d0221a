/*
 * Drives the whole app through MainActivity on Robolectric. MockWebServer answers in place of the
 * API, and the real preferences store holds the token and the last identifier. Each test queues
 * its responses, launches the activity, types into the sign-in form and waits for texts. It then
 * checks both the screen and the requests the server recorded. Responses are served in queue
 * order, so the sign-in answer must come before any reading.
 */
package ua.dravelio.app

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import ua.dravelio.app.data.TokenStore
import ua.dravelio.app.data.dataStore

/** The jobs, run through MainActivity as App() joins it, against MockWebServer as the API. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi") // a phone's screen: the tank screen is taller than the default
class AppTest {
    /**
     * The empty rule attaches to whichever activity ActivityScenario starts, so each test chooses
     * when to launch.
     */
    @get:Rule
    val rule = createEmptyComposeRule()

    private val server = MockWebServer()
    private val context = ApplicationProvider.getApplicationContext<android.content.Context>()
    /**
     * Uses the same preferences as the app, so tests can seed the last identifier and check the
     * token.
     */
    private val store = TokenStore(context)

    @Before
    fun setUp() {
        server.start()
        // Set before any launch to the server's /api/v1/ address; the later path asserts show
        // requests arriving under it.
        System.setProperty("dravelio.api", server.url("/api/v1/").toString())
        // Emptied before each test, so a token or identifier from an earlier test doesn't carry
        // over.
        runBlocking { context.dataStore.edit { it.clear() } }
    }

    @After
    fun tearDown() = server.shutdown()

    private fun json(body: String, code: Int = 200) = MockResponse().setResponseCode(code).setBody(body)

    /**
     * Token tok-1 and identifier T7 are what the later Authorization and path checks expect.
     */
    private val auth = json("""{"status":"ok","data":{"token":"tok-1","token_type":"Bearer","expires_in":3600,
        "tank":{"id":7,"unique_no":"T7"},"mode":"tank"}}""")

    // tank.last_* absent: the values come from entry.measurements
    private fun latest(volume: String) = json("""{"status":"ok","data":{
        "tank":{"id":7,"unique_no":"T7","fuel_type":"ДП","location":"Київ","tank_volume_l":"20000","extra":1},
        "entry":{"id":3,"captured_at":"2026-12-01T10:00:00+02:00","measurements":{"vol_l":"$volume",
        "vol_l15":"4980","temp_c":"12.5","density":"0.84","mass_kg":"4200","lvl_mm":410}}},
        "meta":{"empty":false,"server_time":"2026-12-01T10:05:00+02:00"}}""")

    /**
     * Polls for up to ten seconds for any node containing the text, and fails the test on timeout.
     */
    private fun waitFor(text: String) = rule.waitUntil(10_000) {
        rule.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
    }

    private fun launch() = ActivityScenario.launch(MainActivity::class.java).also { waitFor("Авторизуватися") }

    private fun signIn(uniqueNo: String, code: String) {
        rule.onNodeWithText("Ідентифікатор").performTextInput(uniqueNo)
        rule.onNodeWithText("Код авторизації").performTextInput(code)
        rule.onNodeWithText("Авторизуватися").performClick()
    }

    /**
     * Queues sign-in first, then one reading per load: the first for opening the tank screen, each
     * further one for a refresh.
     */
    private fun openTank(vararg latestResponses: MockResponse) {
        server.enqueue(auth)
        latestResponses.forEach(server::enqueue)
        launch()
        signIn("T7", "1234")
    }

    @Test
    fun startShowsSignInWithLastIdentifier() {
        runBlocking { store.saveLastUnique("T0042") }
        launch()
        rule.onNodeWithText("T0042").assertExists()
    }

    @Test
    fun signInSendsTrimmedFieldsAndShowsTank() {
        server.enqueue(auth)
        server.enqueue(latest("5000"))
        launch()
        rule.onNodeWithText("Ідентифікатор").performTextInput("  T7 ")
        rule.onNodeWithText("Код авторизації").performTextInput(" 1234  ")
        // While masked, the typed code is not shown as text.
        rule.onNodeWithText(" 1234  ").assertDoesNotExist()
        // The only clickable node inside the code field is its visibility button.
        rule.onNode(hasClickAction() and hasAnyAncestor(hasText("Код авторизації"))).performClick() // the eye
        rule.onNodeWithText(" 1234  ").assertExists()
        rule.onNodeWithText("Авторизуватися").performClick()
        waitFor("Рівнемір:")

        // Requests come back in the order they were sent: sign-in first, then the reading carrying
        // the new token.
        val login = server.takeRequest()
        assertEquals("/api/v1/tanks/auth", login.path)
        val body = JSONObject(login.body.readUtf8())
        assertEquals("T7", body.getString("unique_no"))
        assertEquals("1234", body.getString("code"))
        val latestRequest = server.takeRequest()
        assertEquals("/api/v1/tanks/T7/entries/latest", latestRequest.path)
        assertEquals("Bearer tok-1", latestRequest.getHeader("Authorization"))
        assertEquals("tok-1", runBlocking { store.get() })

        // Volume 5000 of capacity 20000 gives 25% full and 15000 empty.
        waitFor("5,000")
        // percentage and empty volume are computed from volume and capacity
        listOf("T7", "ДП", "Київ", "25%", "15,000", "0.84", "4,980", "12.50", "4,200", "Дані станом на")
            .forEach { rule.onNodeWithText(it, substring = true).assertExists() }
    }

    @Test
    fun signInErrorsShowInSnackbar() {
        launch()
        // A code of only spaces counts as empty, so no request is sent, as the request count of 0
        // shows.
        signIn("T7", "   ")
        waitFor("Введи код авторизації")
        assertEquals(0, server.requestCount)

        server.enqueue(json("""{"status":"error","message":"Код не підходить"}""", 401))
        rule.onNodeWithText("Код авторизації").performTextInput("1")
        rule.onNodeWithText("Авторизуватися").performClick()
        waitFor("Код не підходить")

        // With no body, the fixed message is shown instead of a server message like the one above.
        server.enqueue(MockResponse().setResponseCode(401))
        rule.onNodeWithText("Авторизуватися").performClick()
        waitFor("Невірний ідентифікатор або код авторизації.")
        // The form is still there, so failed sign-ins do not navigate.
        rule.onNodeWithText("Авторизуватися").assertExists()
    }

    @Test
    fun latestWithoutDataShowsError() {
        // A null data block appears as error text in place of the tank screen.
        openTank(json("""{"status":"ok","data":null,"meta":{"empty":true}}"""))
        waitFor("Немає даних (latest)")
    }

    @Test
    fun refreshLoadsAgain() {
        // The second reading is delayed two seconds, so the disabled refresh label can be checked
        // before it arrives.
        openTank(latest("5000"), latest("6000").setBodyDelay(2, TimeUnit.SECONDS))
        waitFor("5,000")
        rule.onNodeWithText("Оновити дані").performClick()
        rule.onNodeWithText("Оновлення...").assertIsNotEnabled()
        waitFor("6,000")
        rule.onNodeWithText("Оновити дані").assertExists()
    }

    @Test
    fun signOutClearsTokenAndKeepsIdentifier() {
        openTank(latest("5000"))
        waitFor("Вийти")
        rule.onNodeWithText("Вийти").performClick()
        waitFor("Авторизуватися")
        // The field is filled from the stored last identifier, even though the token is cleared.
        rule.onNodeWithText("T7").assertExists()
        assertNull(runBlocking { store.get() })
    }
}
