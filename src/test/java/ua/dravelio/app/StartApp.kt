package ua.dravelio.app

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the app as the phone would (README: mvn -B test -Dtest=StartApp); not one of the tests.
 * With -Dunique=… -Dcode=… it types them and signs in. Prints the texts on screen and saves a PNG
 * of the window to -Dshot.file (target/start.png).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class StartApp {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    private fun texts() = rule.onAllNodes(hasText("", substring = true), useUnmergedTree = true)
        .fetchSemanticsNodes().flatMap { node ->
            node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
                listOfNotNull(node.config.getOrNull(SemanticsProperties.EditableText)?.text)
        }

    @Test
    fun start() {
        rule.waitForIdle()
        System.getProperty("unique")?.let { unique ->
            rule.onNodeWithText("Ідентифікатор").performTextReplacement(unique)
            rule.onNodeWithText("Код авторизації").performTextInput(System.getProperty("code", ""))
            rule.onNodeWithText("Авторизуватися").performClick()
            // Done when the tank screen has its data, or the sign-in button is back.
            runCatching { rule.waitUntil(10_000) { texts().any { it == "Оновити дані" || it == "Авторизуватися" } } }
        }
        rule.waitForIdle()
        println("SCREEN: " + texts().joinToString(" | "))

        val view = rule.activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        rule.runOnUiThread { view.draw(Canvas(bitmap)) }
        val out = File(System.getProperty("shot.file", "target/start.png"))
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("PNG ${bitmap.width}x${bitmap.height}: ${out.absolutePath}")
    }
}
