package ru.cymeno.phototime

import androidx.compose.ui.geometry.Rect

/**
 * Запрос на открытие просмотрщика: список фото, индекс открываемого фото и исходный прямоугольник плитки.
 */
class ViewerRequest(val list: List<Photo>, val index: Int, val src: Rect)
