package ua.dravelio.app.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/** One preferences file for the token and the last unique number (TokenStore). */
val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "dravelio")
