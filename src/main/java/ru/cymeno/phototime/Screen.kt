package ru.cymeno.phototime

/** Текущий экран. */
sealed interface Screen {
    /**
     * Stateless screens are data objects with readable toString and equality.
     */
    data object Loading : Screen
    data object Permission : Screen
    /** Идёт индексация; прогресс может отсутствовать (null). */
    data class Indexing(val p: Indexer.Progress?) : Screen
    data object Map : Screen
}
