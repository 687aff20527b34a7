package `is`.talvinix.verktakanet.data

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

/**
 * Stores the auth token and user name via EncryptedSharedPreferences.
 * Falls back to a plain SharedPreferences if the encrypted one can't be created.
 */
object TokenStore {

    private const val PREFS = "vn_secure"
    private const val KEY_TOKEN = "vn_token"
    private const val KEY_NAME = "vn_user_name"
    private const val FALLBACK = "vn"

    /**
     * Each call rebuilds the master key and prefs; if either throws, reads and writes silently go
     * to the plain "vn" file instead.
     */
    private fun securePrefs(ctx: Context): SharedPreferences = try {
        val key = MasterKey.Builder(ctx)
            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
            .build()
        EncryptedSharedPreferences.create(
            ctx,
            PREFS,
            key,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
        )
    } catch (e: Exception) {
        ctx.getSharedPreferences(FALLBACK, Context.MODE_PRIVATE)
    }

    fun save(ctx: Context, token: String, name: String? = null) {
        securePrefs(ctx).edit().putString(KEY_TOKEN, token).apply()
        // A null name leaves any stored name unchanged.
        if (name != null) securePrefs(ctx).edit().putString(KEY_NAME, name).apply()
    }

    /**
     * Falls back to the plain file when the encrypted store returns no token, as after a save made
     * while the encrypted store couldn't be created.
     */
    fun token(ctx: Context): String? =
        securePrefs(ctx).getString(KEY_TOKEN, null)
            ?: ctx.getSharedPreferences(FALLBACK, Context.MODE_PRIVATE).getString(KEY_TOKEN, null)

    fun userName(ctx: Context): String? =
        securePrefs(ctx).getString(KEY_NAME, null)

    /**
     * Clears both files so token() cannot return a stale copy from either.
     */
    fun clear(ctx: Context) {
        securePrefs(ctx).edit().clear().apply()
        ctx.getSharedPreferences(FALLBACK, Context.MODE_PRIVATE).edit().clear().apply()
    }
}
