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
		// Both fields are trimmed; a blank password is sent as null.
		val env = api.login(
			url,
			AuthRequest(
				unique_no = uniqueNo.trim(),
				code = password.trim().ifEmpty { null }
			)
		)
		// Missing data throws IllegalStateException with the server message or a fixed fallback.
		val d = env.data ?: error(env.message ?: "Помилка авторизації")
		// The token is saved only after data is present.
		tokenStore.save(d.token)
		return d
	}

	suspend fun latestWithMeta(uniqueNo: String): LatestPayload {
		val rel = "tanks/$uniqueNo/entries/latest"
		val fullUrl = "$base$rel"

		val res: LatestResponse = api.latest(fullUrl)
		// Missing data throws; missing meta only leaves the timestamp null.
		val d = res.data ?: error("Немає даних (latest)")
		val fetched = res.meta?.server_time
		return LatestPayload(d, fetched)
	}

	// зручно, якщо десь треба лише дані
	suspend fun latest(uniqueNo: String): LatestData = latestWithMeta(uniqueNo).data
}
