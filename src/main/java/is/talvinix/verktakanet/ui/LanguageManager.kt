/*
 * Stores the chosen language code in private shared preferences and answers lookups against a
 * fixed table of supported languages. The current method resolves the code to use, and
 * localizedContext turns a code into a Context whose configuration carries that locale.
 */
package `is`.talvinix.verktakanet.ui

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

object LanguageManager {
    private const val PREFS = "vn"
    private const val KEY = "vn_lang"

    /**
     * Each entry is code, flag emoji and native name; the picker lists them in this order.
     */
    val available: List<Triple<String, String, String>> = listOf(
        Triple("is", "🇮🇸", "Íslenska"),
        Triple("en", "🇬🇧", "English"),
        Triple("pl", "🇵🇱", "Polski"),
        Triple("ro", "🇷🇴", "Română"),
        Triple("de", "🇩🇪", "Deutsch")
    )

    fun current(ctx: Context): String {
        val stored = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, null)
        // Fall back to the device language if supported, otherwise Icelandic
        return stored ?: Locale.getDefault().language.takeIf { lang -> available.any { it.first == lang } } ?: "is"
    }

    fun set(ctx: Context, code: String) {
        // Because apply writes in the background, the change is visible in memory at once.
        ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY, code).apply()
    }

    fun localizedContext(ctx: Context, code: String): Context {
        val cfg = Configuration(ctx.resources.configuration)
        cfg.setLocale(Locale(code))
        return ctx.createConfigurationContext(cfg)
    }

    fun flag(code: String): String = available.firstOrNull { it.first == code }?.second ?: "🇮🇸"
    fun name(code: String): String = available.firstOrNull { it.first == code }?.third ?: "Íslenska"
}
