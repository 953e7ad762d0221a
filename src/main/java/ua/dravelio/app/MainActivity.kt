/*
 * Activity whose onCreate, after the superclass setup, makes the App composable its entire screen
 * content.
 */
package ua.dravelio.app

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent

class MainActivity : ComponentActivity() {
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContent { App() }
	}
}
