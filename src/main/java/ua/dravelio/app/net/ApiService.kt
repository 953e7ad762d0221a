/*
 * Retrofit endpoints whose full URL is supplied per call. Login posts credentials and gets an
 * enveloped result.
 */
package ua.dravelio.app.net

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Url

interface ApiService {
    @POST
    suspend fun login(
        @Url url: String,
        @Body body: AuthRequest
    ): ApiEnvelope<AuthData>

    /**
     * Unlike login, this response is decoded directly, without an ApiEnvelope wrapper.
     */
    @GET
    suspend fun latest(
        @Url url: String
    ): LatestResponse
}
