/*
 * Stores an auth token and a last unique number as string preferences in the context's DataStore,
 * with suspend calls that write or read each value and remove the token.
 */
package ua.dravelio.app.data

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

class TokenStore(private val context: Context) {

    private companion object {
        val KEY_TOKEN = stringPreferencesKey("auth_token")
        val KEY_LAST_UNIQUE = stringPreferencesKey("last_unique_no")
    }

    suspend fun save(token: String) {
        context.dataStore.edit { prefs -> prefs[KEY_TOKEN] = token }
    }

    /**
     * first() takes the current snapshot and stops collecting, so this returns null until a token
     * is saved or after clear().
     */
    suspend fun get(): String? =
        context.dataStore.data.map { prefs -> prefs[KEY_TOKEN] }.first()

    suspend fun clear() {
        // Removes only the token; the last unique number stays stored.
        context.dataStore.edit { prefs -> prefs.remove(KEY_TOKEN) }
    }

    /** Persists the last unique number. */
    suspend fun saveLastUnique(unique: String) {
        context.dataStore.edit { prefs -> prefs[KEY_LAST_UNIQUE] = unique }
    }

    /** Returns the last saved unique number, or null if none saved. */
    suspend fun getLastUnique(): String? =
        context.dataStore.data.map { prefs -> prefs[KEY_LAST_UNIQUE] }.first()
}
