/*
 * Route strings for navigation; tankRoute fills Tank's {uniqueNo} slot, so "A7" gives "tank/A7".
 */
package ua.dravelio.app

sealed class Screen(val route: String) {
	data object Auth : Screen("auth")
	data object Tank : Screen("tank/{uniqueNo}")

	companion object {
		fun tankRoute(uniqueNo: String) = "tank/$uniqueNo"
	}
}
