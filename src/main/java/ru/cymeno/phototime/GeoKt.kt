/*
 * Decides whether a string is written mainly in the script of a language code. scriptMatches maps
 * the code to one of the private script predicates, with any unlisted code falling back to Latin,
 * and then tests each letter code point against it.
 */
package ru.cymeno.phototime

private fun isCyrillic(sc: Character.UnicodeScript) =
    sc == Character.UnicodeScript.CYRILLIC

private fun isHan(sc: Character.UnicodeScript) =
    sc == Character.UnicodeScript.HAN

private fun isLatin(sc: Character.UnicodeScript) =
    sc == Character.UnicodeScript.LATIN

private fun isArabic(sc: Character.UnicodeScript) =
    sc == Character.UnicodeScript.ARABIC

private fun isDevanagari(sc: Character.UnicodeScript) =
    sc == Character.UnicodeScript.DEVANAGARI

/**
 * Han letters count as matches for Korean, as they do for Japanese.
 */
private fun isKorean(sc: Character.UnicodeScript) =
    sc == Character.UnicodeScript.HANGUL || sc == Character.UnicodeScript.HAN

private fun isJapanese(sc: Character.UnicodeScript) =
    sc == Character.UnicodeScript.HIRAGANA ||
        sc == Character.UnicodeScript.KATAKANA ||
        sc == Character.UnicodeScript.HAN

/** True when [s] consists mostly of the writing system used by [lang]. */
fun scriptMatches(s: String, lang: String): Boolean {
    val ok: (Character.UnicodeScript) -> Boolean = when (lang) {
        "ru", "uk", "be", "bg", "kk", "sr" -> ::isCyrillic
        "zh" -> ::isHan
        "ja" -> ::isJapanese
        "ko" -> ::isKorean
        "ar", "fa" -> ::isArabic
        "hi" -> ::isDevanagari
        else -> ::isLatin
    }
    var letters = 0
    var match = 0
    var i = 0
    while (i < s.length) {
        val cp = s.codePointAt(i)
        // Advancing by the code point's width reads each surrogate pair once.
        i += Character.charCount(cp)
        // Digits, spaces and punctuation count toward neither total.
        if (Character.isLetter(cp)) {
            letters++
            if (ok(Character.UnicodeScript.of(cp))) match++
        }
    }
    // A strict majority is required: 3 matches of 5 letters passes, but 2 of 4 does not. A string
    // with no letters is false.
    return letters > 0 && match * 2 > letters
}
