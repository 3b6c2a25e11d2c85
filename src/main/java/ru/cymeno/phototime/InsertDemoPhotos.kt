package ru.cymeno.phototime

/** Сгенерировать демо-фотки в БД. */
internal suspend fun insertDemoPhotos(dao: PhotoDao) {
    // Fixed batch of 2000 demo rows, written in one insertAll call.
    val demo = Demo.generate(2000)
    dao.insertAll(demo)
}
