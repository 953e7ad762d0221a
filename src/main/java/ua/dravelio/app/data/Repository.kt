/*
 * Builds tank API URLs from the configured base, logs in and fetches the latest tank entry. A
 * successful login saves its token in TokenStore, which the API client reads through a lambda. A
 * response without data throws IllegalStateException through error().
 */
package ua.dravelio.app.data

import android.content.Context
import ua.dravelio.app.net.ApiFactory
import ua.dravelio.app.net.ApiService
import ua.dravelio.app.net.AuthData
import ua.dravelio.app.net.AuthRequest
import ua.dravelio.app.net.LatestData
import ua.dravelio.app.net.LatestResponse

class Repository(context: Context, private val tokenStore: TokenStore) {

	private val api: ApiService = ApiFactory.create(context) { tokenStore.get() }

	// The API base; the system property dravelio.api points it elsewhere (a local server).
	private val base = System.getProperty("dravelio.api", "https://api.tankdata.example/api/v1/")

	suspend fun login(uniqueNo: String, password: String): AuthData {
		val url = "${base}tanks/auth"
		val env = api.login(
			url,
			AuthRequest(
				unique_no = uniqueNo.trim(),
				code = password.trim().ifEmpty { null }
			)
		)
		// A missing data field throws with the server's message, or a default login error if that
		// is null too. The token is saved only once this check passes.
		val d = env.data ?: error(env.message ?: "Помилка авторизації")
		tokenStore.save(d.token)
		return d
	}

	suspend fun latestWithMeta(uniqueNo: String): LatestPayload {
		val url = "${base}tanks/$uniqueNo/entries/latest"

		val res: LatestResponse = api.latest(url)
		// Missing meta is allowed and gives a null fetch time; missing data is not.
		val d = res.data ?: error("Немає даних (latest)")
		return LatestPayload(d, res.meta?.server_time)
	}

	// зручно, якщо десь треба лише дані
	suspend fun latest(uniqueNo: String): LatestData = latestWithMeta(uniqueNo).data
}
