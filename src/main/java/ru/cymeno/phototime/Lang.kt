package ru.cymeno.phototime

import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalResources
import androidx.core.os.LocaleListCompat

import java.text.NumberFormat
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.util.Locale

/** In-app languages: tag to endonym. */
val LANGUAGES: List<Pair<String, String>> = listOf(
    "en" to "English",
    "ru" to "Русский",
    "de" to "Deutsch",
    "es" to "Español",
    "fr" to "Français",
    "pt-BR" to "Português (Brasil)",
    "it" to "Italiano",
    "zh-CN" to "中文（简体）",
    "ja" to "日本語",
    "ko" to "한국어",
    "hi" to "हिन्दी",
    "ar" to "العربية",
    "tr" to "Türkçe",
    "id" to "Bahasa Indonesia",
)

object Lang {
    /** First tag of the per-app locales, "" when following the system. */
    fun current(): String =
        AppCompatDelegate.getApplicationLocales().toLanguageTags().substringBefore(',')

    /** "" for the system language. */
    fun set(tag: String) {
        // An empty list clears the per-app override, so the app follows the system language again.
        val locales = if (tag.isEmpty()) LocaleListCompat.getEmptyLocaleList()
        else LocaleListCompat.forLanguageTags(tag)
        AppCompatDelegate.setApplicationLocales(locales)
    }

    /** Endonym for a tag, or null when unknown. */
    fun nameOf(tag: String): String? {
        if (tag.isEmpty()) return null
        LANGUAGES.firstOrNull { it.first.equals(tag, ignoreCase = true) }
            ?.let { return it.second }
        // Region-match ("ru-RU" -> Русский); "in" is a legacy Indonesian code.
        val prefix = Locale.forLanguageTag(tag).language.let { if (it == "in") "id" else it }
        // Falls back to the first entry with the same base language, so "pt-PT" gives Português
        // (Brasil) and "zh-TW" gives 中文（简体）.
        return LANGUAGES.firstOrNull { Locale.forLanguageTag(it.first).language == prefix }?.second
    }

    // The time zone is always the device default. The locale only sets wording and field order.
    fun date(millis: Long, locale: Locale): String =
        DateTimeFormatter.ofLocalizedDate(FormatStyle.LONG).withLocale(locale)
            .format(Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()))

    fun dateTime(millis: Long, locale: Locale): String =
        DateTimeFormatter.ofLocalizedDateTime(FormatStyle.LONG, FormatStyle.SHORT).withLocale(locale)
            .format(Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()))

    /** Localized integer: grouping separators and digits for the locale. */
    fun num(n: Int, locale: Locale): String =
        NumberFormat.getIntegerInstance(locale).format(n)
}

/** Locale of the current configuration. */
@Composable
fun currentLocale(): java.util.Locale = LocalConfiguration.current.locales[0]

/** Plural "N photos" with the count formatted for the current locale. */
@Composable
fun photosText(n: Int): String =
    LocalResources.current.getQuantityString(R.plurals.photos, n, Lang.num(n, currentLocale()))
